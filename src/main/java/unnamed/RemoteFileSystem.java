/*
 * Presents an FTP server as a browsable file system built on FtpClient. The constructor logs in,
 * anonymously or with the stored credentials, optionally changes to a start path, and records the
 * working directory. Directory listings are parsed into FileEntry arrays whose slot 0 holds the
 * directory path. The current array is kept in currentFiles and also in a small most-recently-used
 * cache keyed by that path. Delete, mkdir and rename patch the listing in memory instead of
 * listing the directory again. Downloads stream through transfer into a ByteSink, and uploads go
 * through a RemoteOutputStream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;

public final class RemoteFileSystem extends AbstractFileSystem {
	/**
	 * Set when a platform in pollingPlatforms matches. readAvailable then polls available()
	 * instead of blocking in read. The flag is static and is never cleared.
	 */
	private static boolean pollingRequired = false;
	private static final String[] pollingPlatforms = { "R1AA008" };
	
	private FtpClient client = null;

	private String currentPath = null;
	private FileEntry[] currentFiles = null;
	/**
	 * Holds listings from oldest to newest, with the newest at cachedCount - 1. Element 0 of each
	 * listing names its directory path.
	 */
	private FileEntry[][] listingCache = new FileEntry[1][];
	/**
	 * Counts the occupied slots, which fill from index 0.
	 */
	private byte cachedCount = 0;
    
	private ListSettings params = null;

	public RemoteFileSystem(ListSettings params, int timeout, String anonymousPassword, byte cacheSize)
					  throws FileIOException {
		try {
			RemoteFileSystem.checkPollingPlatform();
			this.params = params;
			this.setCacheSize(cacheSize);
			this.client = new FtpClient();
			this.client.port = params.port;
			this.client.passive = params.passiveMode;
			if (params.anonymous) {
				this.client.login(params.host, "anonymous", anonymousPassword);
			} else {
				this.client.login(params.host, params.user, params.password);							  
            }
			// A start path that cannot be opened is ignored, which leaves the server's default
			// directory.
			try {
				if (params.path.length() != 0) {
                    this.openDirectory(params.path, true);
				}
			} catch (FileAccessException ex) {}
			// The directory is read from the server again, so currentPath is set whether or not a
			// start path was used.
			this.currentPath = this.client.getWorkingDirectory();
		} catch (ConnectionNotFoundException ex) {
			throw new FileIOException("Неизв. хост: " + params.host);
		} catch (IOException ex) {
			throw new FileIOException(ex.getMessage());
		} catch (FtpProtocolException ex) {
			throw new FileIOException(ex.getMessage());
		}
	}

	private static void checkPollingPlatform() {
		for (int index = 0; index < pollingPlatforms.length; index++) {
			if (Config.matchesPlatform(pollingPlatforms[index])) {
				RemoteFileSystem.pollingRequired = true;
            }
		}
	}

	public final void transfer(FileEntry item, ByteSink dst, ProgressListener observer, String basePath,
							   StreamTransform filter)
						throws FileAccessException, FileIOException, InterruptedException {
		InputStream src = null;
		
		try {
			// The file is opened relative to basePath. When a filter is given, reads pass through
			// it instead of coming straight from the data stream.
			src = this.client.openRetrieve(item.name, false, basePath);
			if (filter != null) {
				filter.setInput(src);
			}
			long bytesTotal = 0L;
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			// Without a filter, readAvailable fills at most buffer.length - 1 = 1023 bytes per
			// pass. A return of -1 from either source ends the loop.
			while ((bytesRead = filter == null ? RemoteFileSystem.readAvailable(src, buffer)
					: filter.read(buffer, 0, buffer.length)) != -1) {
				dst.write(buffer, 0, bytesRead);				
				// Reports a running total, for example 1023 and then 2046. After a cancel, this
				// call throws InterruptedException.
				observer.reportBytes(bytesTotal += bytesRead);				
			}
			this.client.closeRetrieve(src, false);
		} catch (FtpProtocolException ex) {
			throw new FileAccessException("Сообщ. сервера: " + ex.getMessage());
		} catch (IOException ex) {
			throw new FileIOException("Сообщ. сервера: " + ex.getMessage());
		} catch (InterruptedException ex) {
			// On cancel, the retrieve is closed with its second argument set to true. Any error
			// from that close is swallowed and the interrupt is rethrown.
			try {
				if (src != null) {
					this.client.closeRetrieve(src, true);
                }   
			} catch (IOException ex3) {
			} catch (FtpProtocolException ex3) {}
			throw ex;
		}
	}

	/**
	 * The cache gets newCacheSize + 1 slots, so 4 gives 5 and 0 still keeps one listing. A value
	 * of -1 gives zero slots, which the cache helpers treat as disabled. Asking for the current
	 * size keeps the contents, and any other size drops every cached listing.
	 */
	public final void setCacheSize(byte newCacheSize) {
		if (this.listingCache != null) {
			if (this.listingCache.length == newCacheSize + 1) {
				return;
            }
			this.listingCache = null;
		}
		this.listingCache = new FileEntry[newCacheSize + 1][];
		for (int index = 0; index < this.listingCache.length; index++) {
			this.listingCache[index] = null;
        }
		this.cachedCount = 0;
	}

	/**
	 * Searches the occupied slots for a path match. A hit is moved to the newest position: with
	 * [A, B, C], a hit on A leaves [B, C, A] and returns A. A miss returns null.
	 */
	private FileEntry[] findCachedListing(String path) {
		if (this.listingCache.length == 0) {
			return null;
        }
		int idxLastListing = this.cachedCount - 1;

		int index = 0;
		boolean listingFound = false;
		for (int i = 0; i < this.cachedCount; i++) {
			if (this.listingCache[i] != null) {
				if (path.equals(this.listingCache[i][0].name)) {
					index = i;
					listingFound = true;
					break;
				}
			}
		}
		
		FileEntry[] listing = null;
		if (listingFound) {
			listing = this.listingCache[index];
			// Removing the hit shifts the later slots left and lowers cachedCount. The append
			// below then places the hit at the end.
			this.removeCacheEntry(index, idxLastListing);
			this.listingCache[this.cachedCount] = listing;
			this.cachedCount++;
		}
		return listing;
	}

	/**
	 * Removes slot from by shifting slots from+1 through to one place left, then clears slot to.
	 * The count drops only when from <= to.
	 */
	private void removeCacheEntry(int from, int to) {
		if (this.listingCache.length == 0) {
			return;
        }
		for (int i = from; i < to; i++) {
			// This keeps i + 1 inside the array when to is the last slot.
			if (i < this.listingCache.length - 1) {
				this.listingCache[i] = this.listingCache[i + 1];
			}
		}
		this.listingCache[to] = null;
		if (from <= to) {
			this.cachedCount--;
        }
	}

	/**
	 * When every slot is in use, the oldest listing is dropped first, so with a capacity of 3, [A,
	 * B, C] plus D becomes [B, C, D].
	 */
	private void addCacheEntry(FileEntry[] files) {
		if (this.listingCache.length == 0) {
			return;
        }
		if (this.cachedCount == this.listingCache.length) {
			removeCacheEntry(0, this.listingCache.length - 1);
		}
	
		this.listingCache[this.cachedCount] = files;
		this.cachedCount++;
	}

	public final void openDirectory(String newDir, boolean reload)
						  throws FileAccessException, FileIOException {
		try {
			this.client.changeDirectory(newDir);
			// The path reported by the server becomes currentPath and the cache key, so a relative
			// newDir is stored as the path the server reports.
			this.currentPath = this.client.getWorkingDirectory();
			// If the path is not cached, currentFiles becomes null and the next listFiles fetches
			// the listing from the server.
			this.currentFiles = this.findCachedListing(this.currentPath);
		} catch (IOException ex) {
			throw new FileIOException(ex.getMessage());
		} catch (FtpProtocolException ex) {
			throw new FileAccessException(ex.getMessage());
		}
    }

	public final String getCurrentPath() {
		return this.currentPath;
	}

	public final ByteSink openOutput(FileEntry item, boolean append, StreamTransform filter)
					   throws FileIOException, FileAccessException {
		return new RemoteOutputStream(this.client, item.name, append, filter);
	}

	public final FileEntry[] listFiles(boolean forceRefresh, boolean includeHidden)
								 throws FileAccessException, FileIOException {
		// The held listing is returned unless a refresh is forced.
		if (!forceRefresh && currentFiles != null) {
            return currentFiles;
		}
		
		// When a listing was already held, a refresh overwrites the newest cache slot instead of
		// adding a duplicate entry.
		boolean replace = this.currentFiles == null ? false : true;
		this.currentFiles = null;
		
		try {
			if (forceRefresh) {
                this.currentPath = this.client.getWorkingDirectory();
			}
			
			FtpListParser list = this.client.getParsedListing();
			// One extra slot holds the directory entry at index 0, so 5 parsed names give an array
			// of 6.
			currentFiles = new FileEntry[list.count() + 1];
			FileEntry item = new FileEntry(this.currentPath, (byte)1);
			currentFiles[0] = item;
			
			// Filling relies on hasNext yielding exactly count() entries, one per slot.
			for (int index = 1; list.hasNext(); index++) {
				item = new FileEntry(list.getName(), list.getType());
				item.size = list.getSize();
				item.modified = list.getModified();
				item.group = list.getGroup();
				item.owner = list.getOwner();
				item.permissionString = list.getPermissionString();
				currentFiles[index] = item;
			}
			if (replace && cachedCount > 0) {
				listingCache[cachedCount - 1] = currentFiles;
			} else {
				addCacheEntry(currentFiles);
			}
			return currentFiles;
		} catch (IOException ex) {
			throw new FileIOException(ex.getMessage());
		} catch (FtpProtocolException ex) {
			throw new FileAccessException(ex.getMessage());
		}
	}

	/**
	 * currentFiles and the cache are reset only after quit succeeds. If quit throws, the error is
	 * swallowed and the fields stay as they were.
	 */
	public final void disconnect() {
		try {
			this.client.quit();
			this.client = null;
			this.currentFiles = null;
			this.setCacheSize((byte)0);
		} catch (IOException ex) {
		} catch (FtpProtocolException ex) {}
	}

	public final void onSelect(FileEntry item) throws FileAccessException, FileIOException {}

	public final void deleteFile(FileEntry item) throws FileAccessException, FileIOException {
		try {
			if (item.isDirectory()) {
				this.client.removeDirectory(item.name);
			} else {
				this.client.deleteFile(item.name);
            }
			// The listing is rebuilt without item, matched by identity, so item must be the same
			// object as the one in currentFiles.
			FileEntry[] newList = new FileEntry[this.currentFiles.length - 1];
			boolean found = false;
			for (int i = 0, k = 0; i < currentFiles.length; i++) {
				if (this.currentFiles[i] != item) {
					// This guard keeps writes in bounds when item is not present, because newList
					// is one slot shorter. In that case the copy is discarded.
					if (k < newList.length) {
						newList[k] = currentFiles[i];
					}
					k++;
				} else {
					found = true;
				}
			}
			if (found) {
				this.currentFiles = newList;
				// The newest cache slot is assumed to hold the current directory's listing, so it
				// is kept in step.
				if (this.cachedCount > 0) {
					this.listingCache[this.cachedCount - 1] = this.currentFiles;
				}
			}
		} catch (IOException ex) {
			throw new FileIOException("Сообщ. сервера: " + ex.getMessage());
		} catch (FtpProtocolException ex) {
			throw new FileAccessException("Сообщ. сервера: " + ex.getMessage());
		}
	}

	public final void removeDirectory(FileEntry item) throws FileAccessException, FileIOException {
		this.deleteFile(item);
	}

	public final FileEntry resolve(FileEntry parent, String name) {
		return parent;
	}

	public final String getName() {
		return this.params.host;
	}

	public final void renameFile(FileEntry item, String newName)
				   throws FileAccessException, FileIOException {
		try {
			this.client.renameFile(item.name, newName);
			// The local entry is renamed only after the server accepts, so a failure leaves it
			// unchanged.
			item.name = newName;
		} catch (IOException ex) {
			throw new FileIOException("Сообщ. сервера: " + ex.getMessage());
		} catch (FtpProtocolException ex) {		
			throw new FileAccessException("Сообщ. сервера: " + ex.getMessage());
		}
	}

	public final void makeDirectory(String dirName) throws FileAccessException, FileIOException {
		try {
			this.client.makeDirectory(dirName);
			// Adds the new entry with type 1, the same type used for the path entry at slot 0,
			// appended at the end without listing again.
			FileEntry item = new FileEntry(dirName, (byte)1);
			FileEntry[] newList = new FileEntry[this.currentFiles.length + 1];
			System.arraycopy(this.currentFiles, 0, newList, 0, this.currentFiles.length);
			newList[newList.length - 1] = item;
			this.currentFiles = newList;
			if (this.cachedCount > 0) {
				this.listingCache[this.cachedCount - 1] = this.currentFiles;
			}
		} catch (IOException ex) {
			throw new FileIOException("Сообщ. сервера: " + ex.getMessage());
		} catch (FtpProtocolException ex) {
			throw new FileAccessException("Сообщ. сервера: " + ex.getMessage());
		}
	}

	/**
	 * Only names in the current listing are checked, including slot 0, which holds the directory
	 * path. With no listing held, the result is false.
	 */
	public final boolean exists(FileEntry file) {
		boolean found = false;
		if (this.currentFiles != null) {
			for (int index = 0; index < this.currentFiles.length; index++) {
				if (this.currentFiles[index].name.equals(file.name)) {
					return true;
				}
			}
			return found;
		}
		return found;
	}

	public final void setMode(byte type) {
		// Any nonzero type selects passive mode.
		this.setPassiveMode(type != 0);
	}

	public final void setPassiveMode(boolean passive) {
		this.client.passive = passive;
	}

	/**
	 * Fills buf with at most buf.length - 1 bytes and returns the count, or -1 at end of stream or
	 * on failure.
	 */
	public static final int readAvailable(InputStream is, byte[] buf) throws IOException {
		int bytesRead = 0;
		long waited = 0L;

		// In polling mode, the method waits in 20 ms steps until data is available and gives up
		// after 2500 ms, which is 125 polls. It then reads whichever is smaller, the available
		// bytes or buf.length - 1, starting at offset 0. Any IOException, including the timeout,
		// yields -1 because nothing has been read yet. End of stream is therefore detected only by
		// the timeout.
		if (RemoteFileSystem.pollingRequired) {
			// poll until data arrives, giving up after 2.5 seconds
			try {
				while (is.available() == 0) {
					try {
						Thread.sleep(20L);
						if ((waited += 20L) >= 2500L) {
							throw new IOException("FileSystemRemote: readInputStream().4. Time out received!!!");
						}
					} catch (InterruptedException ex) {}
				}
				int available = 0;
				if ((available = is.available()) >= buf.length - 1 - bytesRead) {
					bytesRead += is.read(buf, 0, buf.length - 1 - bytesRead);
				} else {
					bytesRead += is.read(buf, 0, available);
				}
				available = is.available();
			} catch (IOException ex) {
				if (bytesRead == 0) {
					bytesRead = -1;
                }
			}
		} else {
			// When nothing is buffered, a one-byte blocking read waits for data or detects end of
			// stream. The rest of what is available is then appended after that byte. For example,
			// with a 1024-byte buffer, one byte plus 500 available gives 501.
			if (is.available() == 0) {
				int b = is.read();
				if (b != -1) {
					buf[0] = (byte)b;
					bytesRead++;
				} else {
					bytesRead = -1;
                }
			}
			if (bytesRead >= 0) {
				int available = 0;
				// Reading buf.length - 1 - bytesRead bytes caps the total at 1023 for a 1024-byte
				// buffer.
				if ((available = is.available()) >= buf.length - 1 - bytesRead) {
					bytesRead += is.read(buf, bytesRead, buf.length - 1 - bytesRead);
				} else {
					bytesRead += is.read(buf, bytesRead, available);
				}
			}
		}
		return bytesRead;
	}
}
