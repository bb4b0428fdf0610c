// Stand-in for PdfiumAndroid's PdfDocument: a PDF opened with android.graphics.pdf.PdfRenderer, with its document info (Meta) read from the file's Info entries.
package com.shockwave.pdfium;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfDocument implements Closeable {

    /** Document info: a..h = title, author, subject, keywords, creator, producer, creationDate, modDate (null when absent). */
    public static class Meta {
        String title;
        String author;
        String subject;
        String keywords;
        String creator;
        String producer;
        String creationDate;
        String modDate;

        public String a() {
            return title;
        }

        public String b() {
            return author;
        }

        public String c() {
            return subject;
        }

        public String d() {
            return keywords;
        }

        public String e() {
            return creator;
        }

        public String f() {
            return producer;
        }

        public String g() {
            return creationDate;
        }

        public String h() {
            return modDate;
        }
    }

    /** An entry of the document outline. */
    public static class Bookmark {
        private final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }

    /** How much of the file's end is searched for the Info entries. */
    private static final int META_SCAN_BYTES = 4 * 1024 * 1024;

    private final ParcelFileDescriptor descriptor;
    private final PdfRenderer renderer;
    private final Meta meta;

    private PdfDocument(ParcelFileDescriptor descriptor, PdfRenderer renderer, Meta meta) {
        this.descriptor = descriptor;
        this.renderer = renderer;
        this.meta = meta;
    }

    /** Opens the file; throws when it is missing, not a PDF the platform renderer can read, or the renderer cannot run here. */
    public static PdfDocument open(File file) throws IOException {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            PdfRenderer renderer = new PdfRenderer(descriptor);
            return new PdfDocument(descriptor, renderer, readMeta(file));
        } catch (IOException | RuntimeException | LinkageError e) {
            try {
                descriptor.close();
            } catch (IOException | RuntimeException closeFailure) {
                e.addSuppressed(closeFailure);
            }
            throw e;
        }
    }

    public int getPageCount() {
        return renderer.getPageCount();
    }

    /** Opens a page for rendering; the caller closes it. */
    public PdfRenderer.Page openPage(int index) {
        return renderer.openPage(index);
    }

    public Meta getMeta() {
        return meta;
    }

    /** The platform renderer does not read the outline, so no bookmarks are known. */
    public List<Bookmark> getBookmarks() {
        return new ArrayList<>();
    }

    @Override
    public void close() throws IOException {
        renderer.close();
        descriptor.close();
    }

    private static Meta readMeta(File file) throws IOException {
        byte[] bytes;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long start = Math.max(0, in.length() - META_SCAN_BYTES);
            bytes = new byte[(int) (in.length() - start)];
            in.seek(start);
            in.readFully(bytes);
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        Meta meta = new Meta();
        meta.title = infoValue(text, "Title");
        meta.author = infoValue(text, "Author");
        meta.subject = infoValue(text, "Subject");
        meta.keywords = infoValue(text, "Keywords");
        meta.creator = infoValue(text, "Creator");
        meta.producer = infoValue(text, "Producer");
        meta.creationDate = infoValue(text, "CreationDate");
        meta.modDate = infoValue(text, "ModDate");
        return meta;
    }

    /** The last value of the entry as a literal "(...)" or hex "<...>" string, decoded. */
    private static String infoValue(String text, String key) {
        Matcher matcher = Pattern.compile("/" + key + "\\s*(\\((?:\\\\.|[^\\\\)])*\\)|<[0-9A-Fa-f\\s]*>)").matcher(text);
        String raw = null;
        while (matcher.find()) {
            raw = matcher.group(1);
        }
        if (raw == null) {
            return null;
        }
        byte[] value;
        if (raw.startsWith("<")) {
            String hex = raw.substring(1, raw.length() - 1).replaceAll("\\s", "");
            if (hex.length() % 2 == 1) {
                hex += "0";
            }
            value = new byte[hex.length() / 2];
            for (int i = 0; i < value.length; i++) {
                value[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } else {
            String literal = raw.substring(1, raw.length() - 1).replaceAll("\\\\([()\\\\])", "$1");
            value = literal.getBytes(StandardCharsets.ISO_8859_1);
        }
        if (value.length >= 2 && (value[0] & 0xff) == 0xfe && (value[1] & 0xff) == 0xff) {
            return new String(value, 2, value.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(value, StandardCharsets.ISO_8859_1);
    }
}
