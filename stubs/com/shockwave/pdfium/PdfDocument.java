// Stand-in for PdfiumAndroid's PdfDocument: a PDF opened, measured and rendered with pdfbox, with its document info (Meta) and outline (bookmarks).
package com.shockwave.pdfium;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument implements Closeable {

    /** Document info (null when absent). */
    public static class Meta {
        String title;
        String author;
        String subject;
        String keywords;
        String creator;
        String producer;
        String creationDate;
        String modDate;

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getSubject() {
            return subject;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreator() {
            return creator;
        }

        public String getProducer() {
            return producer;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getModDate() {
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

    private final PDDocument document;
    private final PDFRenderer renderer;
    private final List<Bookmark> bookmarks = new ArrayList<>();

    private PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }

    /** Opens the file and reads its outline; throws when it is missing or not a PDF that can be read. */
    public static PdfDocument open(File file) throws IOException {
        PdfDocument opened = new PdfDocument(Loader.loadPDF(file));
        try {
            opened.readBookmarks(opened.document.getDocumentCatalog().getDocumentOutline(), opened.bookmarks);
        } catch (IOException | RuntimeException e) {
            opened.close();
            throw e;
        }
        return opened;
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    /** The page's width in points, as shown (rotation applied). */
    public float getPageWidth(int index) {
        PDPage page = document.getPage(index);
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? box.getWidth() : box.getHeight();
    }

    /** The page's height in points, as shown (rotation applied). */
    public float getPageHeight(int index) {
        PDPage page = document.getPage(index);
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? box.getHeight() : box.getWidth();
    }

    /** Renders the page at the given width in pixels, its height following the page's aspect ratio. */
    public Bitmap renderPage(int index, int width) throws IOException {
        BufferedImage image = renderer.renderImage(index, width / getPageWidth(index));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public Meta getMeta() {
        PDDocumentInformation info = document.getDocumentInformation();
        Meta meta = new Meta();
        meta.title = info.getTitle();
        meta.author = info.getAuthor();
        meta.subject = info.getSubject();
        meta.keywords = info.getKeywords();
        meta.creator = info.getCreator();
        meta.producer = info.getProducer();
        meta.creationDate = info.getCustomMetadataValue("CreationDate");
        meta.modDate = info.getCustomMetadataValue("ModDate");
        return meta;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    /** Reads the outline below the node; an entry whose target page cannot be found points at page 0. */
    private void readBookmarks(PDOutlineNode node, List<Bookmark> into) throws IOException {
        if (node == null) {
            return;
        }
        for (PDOutlineItem item : node.children()) {
            Bookmark bookmark = new Bookmark();
            bookmark.title = item.getTitle();
            PDPage page = item.findDestinationPage(document);
            bookmark.pageIdx = page == null ? 0 : Math.max(0, document.getPages().indexOf(page));
            readBookmarks(item, bookmark.children);
            into.add(bookmark);
        }
    }

    @Override
    public void close() throws IOException {
        document.close();
    }
}
