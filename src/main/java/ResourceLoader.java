import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the PNG images in the resources by name and keeps them, so that a second load of a name
 * returns the image already made.
 */
public class ResourceLoader {

    /** Loaded images by name */
    private Hashtable images = new Hashtable();

    /**
     * Load "/" + name + ".png", or return the image kept from an earlier load.
     */
    public Image loadImage(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
            } catch (IOException e) {
                // The images ship inside the application, so a missing one is a broken build.
                throw new RuntimeException("No image " + name + ": " + e);
            }
            images.put(name, image);
        }
        return image;
    }

    /**
     * Drop every kept image.
     */
    public void unload() {
        images.clear();
    }
}
