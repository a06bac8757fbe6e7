/*
 * View model for a file on local storage, exposing its name, size, MIME type and open choices to
 * the UI. getOpenOptions builds a FileOpenOptionsImpl on its first call from canOpenInternal,
 * getCanOpenInApp and the account's external editing setting, and caches it. hasExternalApps,
 * internalEditorFlag and open() all read that cached object. open() either runs one choice
 * directly or posts a FileFlagMessage so the user can pick. Subclasses change the behavior by
 * overriding createPrimaryAction, createSecondaryAction, getOpenOptions or the name getters.
 */
package com.bradarex.mvvm.file;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.models.SFFileLock;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.FileFlagMessage;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.item.LocalItem;
import com.bradarex.mvvm.player.VideoPlayerViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;

import java.io.File;
import java.util.List;

public class FileViewModel2 extends LocalItem implements FileViewContract {
	/**
	 * Null until the first getOpenOptions call; after that the same object is returned, so later
	 * changes to canOpenInternal or to the account setting do not rebuild it.
	 */
	private FileOpenOptions options = null;
	public final DerivedValue<Boolean> hasExternalApps = new DerivedValue<Boolean>() {
		protected Boolean hasTopPadding() {
			// Calling getOpenOptions here builds the cached options if they do not exist yet.
			FileOpenOptions options = getOpenOptions();
			return options.getAllOptions() != null && options.getAllOptions().size() > 0;
		}
	};

    private final DerivedValue<Boolean> internalEditorFlag = new DerivedValue<Boolean>() {
        protected Boolean hasTopPadding() {
            // Reads isExternalOnly, which in FileOpenOptionsImpl returns the viewer-ready flag set
            // from queryResolveInfo.
            return getOpenOptions().isExternalOnly();
        }
    };


    public final DerivedValue<Boolean> canOpenInternal = new DerivedValue<Boolean>() {
        @Override
        protected Boolean hasTopPadding() {
            return ServiceLocator2.getFileService().canOpenInternal(FileViewModel2.this);
        }
    };
    public final DerivedValue<Boolean> canEditLocal = new DerivedValue<Boolean>() {
        @Override
        protected Boolean hasTopPadding() {
            return ServiceLocator2.getFileService().canEditLocal(getAccount(),getFileName());
        }
    };
	public final DerivedValue<Boolean> canOpenAny =new DerivedValue<Boolean>(hasExternalApps, canOpenInternal) {
		@Override
		protected Boolean hasTopPadding() {
			// True when the reset() of either dependency is true. For example, no external apps
			// but internal opening allowed gives true.
			return (hasExternalApps.reset() || canOpenInternal.reset());
		}
	};


	public FileViewModel2(AccountModel owner, File file) {
		super(owner, file);
		// Directories are rejected up front, before the object can be used.
		if (file.isDirectory()) {
			throw new RuntimeException("Directory passed to FileViewModel");
		}
	}

	@Override
	public int getSortIndex() {
		// Goes through getEditingName, so a subclass that overrides it, such as TempFileViewModel,
		// is indexed by that name instead.
		return ServiceLocator2.getStringResources().getIndicator(getEditingName());
	}

	/** The name shown while the file is being edited; subclasses editing a copy override it. */
	public String getEditingName() {
		return getFileName();
	}

	@Override
	public String getFileName() {
		return file.getName();
	}

    @Override
    public boolean canDownloadOffline() {
        // Ends up as the viewer-ready flag of the cached options, reached through
        // internalEditorFlag.
        return internalEditorFlag.reset();
    }

    @Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public long getFileSize() {
		return file.length();
	}

	public void deleteItem(ResultCallback<Void> callback) {
		File deleteFile = file;
		// File.delete() returns false instead of throwing when it fails, so the boolean alone
		// picks the callback path. The error path reports code -1 and the same message inside an
		// exception object.
		if (deleteFile.delete()) {
			callback.onSuccess(null);
		}else{
			callback.onError(-1,"Error deleting file",
					new com.pelvaro.sharefile.api.f.n(-1,"Error deleting file"));
		}
	}

	public void loadItem(String itemId, ResultCallback<SFItem> callback) {

	}

	@Override
	public String getObjectType() {
		return null;
	}

	@Override
	public String getItemType() {
		return "file";
	}

	@Override
	public void loadThumbnail(int size, ResultCallback<Bitmap> callback) {

	}

	@Override
	public boolean supportsOffline() {
		return false;
	}

	@Override
	public void downloadForEditing(int sizeLimitInMb, ResultCallback<TempFileForEditing> callback) {
		// sizeLimitInMb is not used: the local file is wrapped directly, and an EditException from
		// create is reported as error -1 with the exception attached.
		try {
			TempFileForEditing result = TempFileForEditing.create(this, null, true);
			callback.onSuccess(new TempFileForEditingLocalFile(account,this,result.getLocalPath()));
		} catch (TempFileForEditing.EditException e) {
			callback.onError(-1,"Cannot Open File",e);
		}
	}

	@Override
	public void open(boolean openCurrent) {
        FileOpenOptions options =  getOpenOptions();
        // When openCurrent is set, or at most one choice exists, the first available choice runs
        // at once. Choices are tried in the order second, first, third, then the first external
        // app; otherwise the user is prompted.
        if(openCurrent || !options.hasInternalEditor()){
            if(options.getSecondOption() != null){
                Log2.debug("LocalItem", "Using Internal editor to view file");
                options.getSecondOption().execute();
            }else if(options.getFirstOption() != null){
                Log2.debug("LocalItem", "Using Internal editor to open file");
                options.getFirstOption().execute();
            }else if(options.getThirdOption() != null){
                Log2.debug("LocalItem", "Using View to open file");
                options.getThirdOption().execute();
            }else if(options.getAllOptions() != null && options.getAllOptions().size() > 0){
                Log2.debug("LocalItem", "Using First [External App] to open file");
                options.getAllOptions().get(0).execute();
            }else{
                // Reached only when no action is set and the external app list is null or empty.
                // An exception is logged and the user sees the no-app-for-file-type error.
                Log2.errorWithThrowable("LocalItem", new Exception("Allowed user to click open even without any options"));
                postEvent(new ErrorInfo(AppResources.MessageKey.NO_APP_FOR_FILE_TYPE_ERROR));
            }
        }else{
            Log2.debug("LocalItem", "Can open the file with internal editor or external: prompt user");
            postEvent(new FileFlagMessage(options,true));
        }
	}
    protected void postEvent(DateFormats.FormatMarker formatMarker) {
        // Being protected and overridable, this routes every event from this class and its
        // subclasses through the service locator's event bus.
        ServiceLocator2.getEventBus().post(formatMarker);
    }


	@Override
	public String getTitle() {
		return FileUtils.formatFileSize(file.length());
	}

	@Override
	public Observable<Boolean> getCanEdit() {
		return hasExternalApps;
	}

    @Override
    public Observable<CheckoutContract> getLockState() {
        return null;
    }


    @Override
	public FileOpenOptions getOpenOptions() {
		if (options != null) {
			return options;
		}
		// Choices are filled conditionally: a primary action when canOpenInternal is true, and a
		// secondary action when getCanOpenInApp is true. External apps and the viewer-ready flag
		// are added only when the account allows external editing.
		FileOpenOptionsImpl res = new FileOpenOptionsImpl();
		if(canOpenInternal.reset()) {
			res.setPrimaryAction(createPrimaryAction());
		}

		if(getCanOpenInApp().reset()) {
			res.setSecondaryAction(createSecondaryAction());
		}

		if(account.isExternalEditingEnabled()) {
			res.setExternalApps(ServiceLocator2.getOpenOptionsService().getExternalApps(this));
			List<ResolveInfo> m = ServiceLocator2.getOpenOptionsService().queryResolveInfo(this);
			// A null or empty resolve list counts as not ready.
			res.setViewerReady(m != null && m.size() > 0);
		}

		options = res;
		return options;
	}

	@Override
	public Observable<Boolean> getCanOpenInApp() {
		return canEditLocal;
	}

	@Override
	public Observable<Boolean> getCanCheckInOut() {
		return falseFlag;
	}

    @Override
    public Observable<Boolean> canRename() {
        return canOpenInternal;
    }

	protected boolean isInternalEditorEnabled() {
		return true;
	}
    protected FileOpenOption createPrimaryAction() {
        // Media files get a VideoPlayerViewModel for both the primary and the secondary action;
        // other files get an EditFileAction or a ViewFileAction.
        return FileUtils.isMediaMimeType(getFileName())?
                new VideoPlayerViewModel(this):
                new EditFileAction(this,isInternalEditorEnabled());
    }

    protected FileOpenOption createSecondaryAction() {
        return FileUtils.isMediaMimeType(getFileName())?
                new VideoPlayerViewModel(this):
                new ViewFileAction(this,canOpenInternal.reset());
    }
	@Override
	public boolean canShareAnonymously() {
		return false;
	}

	@Override
	public boolean isHidden2() {
		return false;
	}

	@Override
	public String getHash() {
		return null;
	}

	@Override
	public boolean isShareable() {
		return false;
	}

	@Override
	public boolean canApprove() {
		return false;
	}

    @Override
    public String getLockExpiry() {
        return null;
    }

    @Override
    public String getMimeType(){
        // The extension is lower-cased before the lookup, so 'Notes.PDF' is looked up as 'pdf'.
        // MimeTypeMap returns null for extensions it does not know.
        final String ext = FileNameUtils.getExtension(file.getName()).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    @Override
    public SFFileLock getLockInfo() {
        return null;
    }

    @Override
    public Observable<Boolean> isSyncAvailable() {
        return falseFlag;
    }

    @Override
    public Settable<Boolean> isMarkedForSync() {
        return readOnlyProperty;
    }

    @Override
    public Settable<Boolean> isSyncPaused() {
        return readOnlyProperty;
    }

    @Override
    public Settable<Boolean> isSyncConflicted() {
        return readOnlyProperty;
    }

    @Override
    public Settable<String> getSyncLabel() {
        return null;
    }

    @Override
    public Settable<Boolean> isSyncRequired() {
        return readOnlyProperty;
    }

    @Override
    public boolean isDownloadable() {
        return false;
    }
}
