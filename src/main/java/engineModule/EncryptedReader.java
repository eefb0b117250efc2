package engineModule;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the splash data stream as it stands: the DataInputStream reads, plus readImage, which
 * takes an int length and then that many bytes of an image file. Nothing is decoded.
 */
public final class EncryptedReader extends DataInputStream {

    public EncryptedReader(InputStream in) {
        super(in);
    }

    public final Image readImage() throws IOException {
        byte[] data = new byte[readInt()];
        readFully(data);
        return Image.createImage(data, 0, data.length);
    }
}
