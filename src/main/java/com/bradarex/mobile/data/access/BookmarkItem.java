/*
 * Records a bookmark of a file for an account, both as an ORM row and as a Parcelable. fromItem
 * captures the account id, item id, URI and the current time. loadItem treats the item id as a
 * local file path. If that file exists, it rebuilds a view model for the file, using the account
 * whose id matches ignoring case.
 */
package com.bradarex.mobile.data.access;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradarex.mobile.orm.Column;
import com.bradarex.mobile.orm.Id;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.item.FileItemViewModel;
import com.bradarex.mvvm.item.LocalItemFactory;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;
import java.util.List;

public class BookmarkItem implements Parcelable {

	@Id(name="_id", autoGenerate = true)
	private long id = -1;
	
	@Column(name="user_id")
	private String userId;
	
	@Column(name="item_id")
	private String itemId;

	@Column(name="url")
	private String url;
	
	@Column(name="bookmarkdate")
	private long createdDate;
	
	public static BookmarkItem fromItem(FileItemViewModel item) {
		BookmarkItem bookmark = new BookmarkItem();
		
		bookmark.userId = item.getAccount().getId();
		bookmark.itemId = item.getItemId();
		bookmark.url = item.getUri().toString();
		// The creation time is kept as milliseconds since the epoch.
		bookmark.createdDate = System.currentTimeMillis();
		
		return bookmark;
	}
	
	
	/**
	 * Only the user id, item id and URL cross a parcel, in the order writeToParcel writes them.
	 * The row id and creation date come back as -1 and 0.
	 */
	public BookmarkItem(Parcel parcel) {
		userId = parcel.readString();
		itemId = parcel.readString();
		url = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(userId);
		dest.writeString(itemId);
		dest.writeString(url);
	}
	
	public static final Parcelable.Creator<BookmarkItem> CREATOR = new Parcelable.Creator<BookmarkItem>() {
		@Override
		public BookmarkItem createFromParcel(Parcel in) {
			return new BookmarkItem(in);
		}

		@Override
		public BookmarkItem[] newArray(int size) {
			return new BookmarkItem[size];
		}
	};
	

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}
	
	
	public FileItemViewModel loadItem() {
		FileItemViewModel item = null;
		File file = new File(getItemId());
		if (file.exists()) {
			// If no account id matches, account stays null and LocalItemFactory receives null. A
			// missing file gives a null result.
			AccountModel account = null;
			List<AccountModel> accounts = ServiceLocator2.getAccountService().getAccounts();
			for(AccountModel account_ : accounts) {
				if (account_.getId().equalsIgnoreCase( getUserId())) {
					account = account_;
					break;
				}
			}
			item = (FileItemViewModel) LocalItemFactory.create(account, file);
		}
		return item;
	}
	
	public BookmarkItem() {
		
	}
}
