package im.dlg.core.entity;

import im.dlg.core.api.Mention;

import java.util.List;

/**
 * One item shown under a text message: an optional link preview, optional embedded media (its
 * file) and the mentions whose interactive actions are offered.
 */
public class MediaItem {

    private final LinkPreview linkPreview;
    private final FileLocation fileLocation;
    private final List<Mention> mentions;

    public MediaItem(LinkPreview linkPreview, FileLocation fileLocation, List<Mention> mentions) {
        this.linkPreview = linkPreview;
        this.fileLocation = fileLocation;
        this.mentions = mentions;
    }

    public LinkPreview getLinkPreview() {
        return linkPreview;
    }

    public FileLocation getFileLocation() {
        return fileLocation;
    }

    public FileLocation getMedia() {
        return fileLocation;
    }

    public List<Mention> getMentions() {
        return mentions;
    }

    public List<Mention> getActions() {
        return mentions;
    }

    /**
     * Title, description and picture of a linked page.
     */
    public static class LinkPreview {

        private final String title;
        private final String description;
        private final FileLocation image;

        public LinkPreview(String title, String description, FileLocation image) {
            this.title = title;
            this.description = description;
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public FileLocation getImage() {
            return image;
        }
    }
}
