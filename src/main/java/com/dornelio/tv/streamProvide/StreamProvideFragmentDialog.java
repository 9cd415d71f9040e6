/*
 * Shows a full-screen confirmation dialog with two buttons bound through ButterKnife. The positive
 * button asks StreamProviderManager to push the stream-provide flag to the other apps' providers,
 * then closes the dialog. The negative button only closes it. Both close with state loss allowed,
 * so a click after the host has saved its state still dismisses the dialog.
 */
package com.dornelio.tv.streamProvide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvivia.live.pie.R;
import com.dornelio.tv.base.fragment.BaseDialogFragment;

public class StreamProvideFragmentDialog extends BaseDialogFragment {

    @BindView(R.id.btn_stream_provide_positive)
    Button mStreamProvidePositiveButton;
    @BindView(R.id.btn_stream_provide_negative)
    Button mStreamProvideNegativeButton;

    public StreamProvideFragmentDialog() {
        // The style is set in the constructor so that it is in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogFragmentTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stream_provide, null);
        // Fills the two button fields and attaches the click handler to this layout's views.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @OnClick({R.id.btn_stream_provide_positive, R.id.btn_stream_provide_negative})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_stream_provide_positive:
                 // The update's boolean result is not checked; the dialog closes whatever the
                 // outcome.
                 StreamProviderManager.getInstance(context).updateProvideStream();
                 dismissAllowingStateLoss();
                break;
            case R.id.btn_stream_provide_negative:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }


}
