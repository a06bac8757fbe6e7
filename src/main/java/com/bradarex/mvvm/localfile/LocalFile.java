package com.bradarex.mvvm.localfile;

import android.content.ContentResolver;
import android.net.Uri;

import com.bradarex.mvvm.file.MimeTypes;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.storage.entity.FileRecord;

import java.io.File;
import java.util.UUID;

public class LocalFile implements LocalFileInfo
{
	private FileRecord info;

	/**
	 * Create a new local file info record using the supplied folder and source paths and
	 * generating a random unique identifier for the new file.
	 *
	 * @param folder The name of the folder on the tile where the file is stored
	 * @param source The name of the file from the user's perspective
	 * @param path The path to the local file
	 */
	public LocalFile(String folder, String source, String path)
	{
		this.info = new FileRecord();
		// Each new record gets a random UUID as its id, which also forms the last segment of its
		// content Uri.
		this.info.id = UUID.randomUUID().toString();
		this.info.folderPath = folder;
		this.info.path = source;
		this.info.localPath = path;
	}

	public LocalFile(FileRecord info)
	{
		super();
		this.info = info;
	}


	/**
	 * {@inheritDoc}
	 * This will become invalid if the folder is renamed
	 */
	@Override
	public Uri getContentUri()
	{
		// "/" is left unencoded so folder segments survive. Example: folder "Docs A" and id "abc"
		// give the encoded path "Docs%20A/abc".
		String path = Uri.encode(getFolderPath() + "/" + getId(), "/");
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
				.authority(ServiceLocator2.getContentProvider().getAuthority())
				.encodedPath(path)
				.build();
	}

	@Override
	public String getName()
	{
		return new File(getPath()).getName();
	}

	@Override
	public String getId()
	{
		return info.id;
	}

	public String getFolderPath()
	{
		return info.folderPath;
	}

	@Override
	public String getPath()
	{
		return info.path;
	}

	@Override
	public String getLocalPath()
	{
		return info.localPath;
	}

	@Override
	public long getSize()
	{
		// Returns 0 when the local path is empty or no file exists there.
		long length = 0;
		if (!getLocalPath().isEmpty())
		{
			File file = new File(getLocalPath());
			if (file.exists())
			{
				length = file.length();
			}
		}
		return length;
	}

	@Override
	public FileRecord getData()
	{
		return info;
	}
}
