package com.dalsaria.euthenia;

public final class R {
	public static final class attr {
		/**
		 * 边框宽度
		 */
		public static final int borderWidth = 0x7f01009d;
		/**
		 * 未完成进度的颜色
		 */
		public static final int unprogresColor = 0x7f01009e;
		/**
		 * 已完成进度的颜色
		 */
		public static final int progressColor = 0x7f01009f;
		/**
		 * 背景色
		 */
		public static final int backColor = 0x7f0100a0;
		/**
		 * 刻度线宽度
		 */
		public static final int tickWidth = 0x7f0100a1;
		/**
		 * 刻度线密度
		 */
		public static final int tickDensity = 0x7f0100a2;
		/**
		 * arc是否背景显示
		 */
		public static final int bgShow = 0x7f0100a3;
		/**
		 * 半径
		 */
		public static final int radius = 0x7f0100a4;
		/**
		 * arc 背景色
		 */
		public static final int arcbgColor = 0x7f0100a5;
		/**
		 * arc角度显示
		 */
		public static final int degree = 0x7f0100a6;
		/**
		 * arc边缘圆弧
		 */
		public static final int arcCapRound = 0x7f0100a7;
		/**
		 * arc的样式
		 */
		public static final int progressStyle = 0x7f0100a8;
	}

	public static final class id {
		public static final int arc = 0x7f0c001a;
		public static final int tick = 0x7f0c001b;

	}

	public static final class styleable {
		public static final int[] ArcProgress = { 0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0, 0x7f0100a1,
				0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5, 0x7f0100a6, 0x7f0100a7, 0x7f0100a8 };
		public static final int ArcProgress_borderWidth = 0;
		public static final int ArcProgress_unprogresColor = 0x00000001;
		public static final int ArcProgress_progressColor = 0x00000002;
		public static final int ArcProgress_backColor = 0x00000003;
		public static final int ArcProgress_tickWidth = 0x00000004;
		public static final int ArcProgress_tickDensity = 0x00000005;
		public static final int ArcProgress_bgShow = 0x00000006;
		public static final int ArcProgress_radius = 0x00000007;
		public static final int ArcProgress_arcbgColor = 0x00000008;
		public static final int ArcProgress_degree = 0x00000009;
		public static final int ArcProgress_arcCapRound = 0x0000000a;
		public static final int ArcProgress_progressStyle = 0x0000000b;
	}

	public static final class string {
		public static final int h5_toast_download_tip = 0x7f07006b;
		public static final int h5_toast_file_exist_tip = 0x7f07006c;

	}
}
