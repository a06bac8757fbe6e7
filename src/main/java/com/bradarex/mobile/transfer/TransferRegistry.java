/*
 * Tracks running transfers in a static two-level map, outer key the transfer's parent id and inner
 * key its name, so a queue item can be found and cancelled. All public methods synchronize on the
 * class, which is the only guard for the plain HashMaps underneath.
 */
package com.bradarex.mobile.transfer;

import com.bradarex.mobile.dataobjects.v3.QueueItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the running transfers so that they can be cancelled.
 */
public class TransferRegistry {

    private static final TransferMap transfers = new TransferMap();

    public static synchronized void register(FileTransfer transfer) {
        transfers.addTransfer(transfer);
    }

    /**
     * A null transfer is ignored; with cancel true the transfer's flag is set before it is
     * removed.
     */
    public static synchronized void unregister(FileTransfer transfer, boolean cancel) {
        if (transfer!=null) {
            if (cancel) {
                transfer.cancel();
            }

            transfers.removeTransfer(transfer);
        }
    }

    public static synchronized void cancelItem(QueueItem item, boolean setWaiting) {
        // Downloads are keyed by sfId and uploads by uploadId, matching the names
        // FileDownloadTransfer and FileUploadTransfer pass as transfer names; the item's
        // sfParentId is the outer key.
        String id = item.isDownload() ? item.getSfId() : item.getUploadId();
        cancelTransfer(item.getSfParentId(), id, setWaiting);
    }

    public static synchronized void cancelTransfer( String pAccountId, String pId, boolean setWaiting) {
        // When no transfer matches, nothing happens; setWaiting only decides whether the found
        // transfer is cancelled.
        FileTransfer transfer = transfers.findTransfer(pAccountId, pId);
        if (transfer!=null) {
            unregister(transfer, setWaiting);
        }
    }

    public static synchronized void cancelAllFor(String accountId) {
        transfers.cancelAllFor(accountId);
    }

    private static class TransferMap extends HashMap<String, HashMap<String, FileTransfer>> {

        public void addTransfer(FileTransfer transfer) {
            HashMap<String, FileTransfer> accoutMap = super.get(transfer.getParentId());
            if (accoutMap==null) {
                accoutMap = new HashMap<String, FileTransfer>();
                super.put(transfer.getParentId(), accoutMap);
            }
            // A second transfer with the same parent id and name replaces the first in the map.
            accoutMap.put(transfer.getName(), transfer);
        }

        public void removeTransfer(FileTransfer transfer) {
            HashMap<String, FileTransfer> accoutMap = super.get(transfer.getParentId());
            if (accoutMap!=null) {
                accoutMap.remove(transfer.getName());
            }
        }

        public void cancelAllFor(String accountId) {
            HashMap<String, FileTransfer> accoutMap = super.get(accountId);
            if (accoutMap!=null) {
                Set<Map.Entry<String, FileTransfer>> set = accoutMap.entrySet();
                // Removal goes through the iterator so the loop avoids
                // ConcurrentModificationException; every entry is removed, but only download
                // transfers are cancelled.
                Iterator<Map.Entry<String, FileTransfer>> i = set.iterator();
                while(i.hasNext()) {
                    FileTransfer transfer = i.next().getValue();
                    if (transfer instanceof FileDownloadTransfer) {
                        transfer.cancel();
                    }
                    i.remove();
                }
                super.remove(accountId);
            }
        }


        public FileTransfer findTransfer(String accountId, String id) {
            HashMap<String, FileTransfer> accoutMap = super.get(accountId);
            if (accoutMap!=null) {
                return accoutMap.get(id);
            }
            return null;
        }
    }




}
