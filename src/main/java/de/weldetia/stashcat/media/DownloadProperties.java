/*
 * Holds download options: whether to overwrite, decrypt, open the file afterwards, and which
 * listener to notify. Instances come from DownloadPropertiesBuilder, whose defaults are decrypt
 * on, open and overwrite off, and no listener.
 */
package de.weldetia.stashcat.media;

import de.weldetia.stashcat.files.FileUtils;

public class DownloadProperties {
    private final boolean overwrite;
    /**
     * Unlike the other fields, decrypt is not final, so setDecrypt can change it after build.
     */
    private boolean decrypt;
    private final boolean openAfter;
    private final FileUtils.GetFileListener listener;

    /**
     * Package-private, so code outside this package gets instances only through the builder's
     * build method.
     */
    DownloadProperties(DownloadPropertiesBuilder builder) {
        this.decrypt = builder.decrypt;
        this.openAfter = builder.openAfter;
        this.overwrite = builder.overwrite;
        this.listener = builder.listener;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public boolean isDecrypt() {
        return decrypt;
    }

    public boolean isOpenAfter() {
        return openAfter;
    }

    public FileUtils.GetFileListener getListener() {
        return listener;
    }

    public void setDecrypt(boolean decrypt) {
        this.decrypt = decrypt;
    }

    public static class DownloadPropertiesBuilder {
        private boolean decrypt = true;
        private boolean openAfter = false;
        private boolean overwrite = false;
        private FileUtils.GetFileListener listener = null;

        public DownloadPropertiesBuilder openAfter(boolean openAfter) {
            this.openAfter = openAfter;
            return this;
        }

        public DownloadPropertiesBuilder overwrite(boolean overwrite) {
            this.overwrite = overwrite;
            return this;
        }

        public DownloadPropertiesBuilder decrypt(boolean decrypt) {
            this.decrypt = decrypt;
            return this;
        }

        public DownloadPropertiesBuilder listener(FileUtils.GetFileListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadProperties build() {
            return new DownloadProperties(this);
        }
    }
}
