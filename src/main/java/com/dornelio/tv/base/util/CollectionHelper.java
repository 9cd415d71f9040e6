/*
 * Stores favourite channel ids in the favorite table and maps them back onto loaded channel
 * objects. Every database access goes through DatabaseManager, which holds one writable database.
 * The constructor registers this helper with it, and only the first registration in the process
 * counts. getFavoriteChannels marks each matching channel as favourite in place, so the flags
 * carry over to the category lists passed in.
 */
package com.dornelio.tv.base.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dornelio.tv.model.Category;
import com.dornelio.tv.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class CollectionHelper {
	private DatabaseHelper databaseHelper;

	public CollectionHelper(Context context) {
		databaseHelper = new DatabaseHelper(context);
		DatabaseManager.init(databaseHelper);
	}

	public void addFavorite(Channel channel) {
		SQLiteDatabase db = getWriteDatabase();
		try {
			// id is the primary key, so adding a channel twice makes the insert throw; the
			// exception is caught and only logged.
			db.execSQL("insert into favorite(id) values(?)", new Object[]{channel.getId()});
		} catch (Exception e) {
			Logger.logError("CollectionHelper", "id is already exist");
		}
	}

	public void removeFavorite(Channel channel) {
		SQLiteDatabase db = getWriteDatabase();
		db.delete("favorite", "id = ?", new String[]{String.valueOf(channel.getId())});
	}

	public ArrayList<Channel> getFavoriteChannels(ArrayList<Category> categories) {
		ArrayList<Channel> collectionChannels = new ArrayList<Channel>();
		SQLiteDatabase db = getReadDatabase();
		Cursor c = db.rawQuery("select * from favorite", null);
		if(c != null){
			while (c.moveToNext()){
				String id = c.getString(c.getColumnIndex("id"));
				try {
					if(!TextUtils.isEmpty(id)) {
						// Categories are searched in order, and the search stops at the first
						// channel with this id, so each stored id adds at most one channel. Stored
						// ids that match no loaded channel are skipped.
						for (Category category : categories) {
							List<Channel> channels = category.getChannels();
							if (channels == null) {
								continue;
							}

							boolean find = false;
							for (Channel channel : channels) {
								if (id.equals(channel.getId())) {
									find = true;
									channel.setFavorite(true);
									collectionChannels.add(channel);
									break;
								}
							}

							if (find) {
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!c.isClosed()){
				c.close();
			}
		}
		return collectionChannels;
	}

	/**
	 * Reading and writing share the same writable database from DatabaseManager.
	 */
	private SQLiteDatabase getReadDatabase() {
		DatabaseManager.init(databaseHelper);
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		return databaseManager.openDatabase();

	}

	private SQLiteDatabase getWriteDatabase() {
		DatabaseManager.init(databaseHelper);
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		return databaseManager.openDatabase();
	}
}
