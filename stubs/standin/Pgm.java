package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * A grayscale PGM (P5) image: the finger a user lays on a stand-in reader or scanner.
 */
public final class Pgm {

    public final int width;
    public final int height;
    public final byte[] pixels;

    public Pgm(int width, int height, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static Pgm read(String path) throws IOException {
        byte[] file = Files.readAllBytes(Paths.get(path));
        int[] at = {0};
        if (!"P5".equals(token(file, at))) {
            throw new IOException(path + " is not a grayscale PGM (P5) image");
        }
        int width = Integer.parseInt(token(file, at));
        int height = Integer.parseInt(token(file, at));
        int maxValue = Integer.parseInt(token(file, at));
        int start = at[0] + 1;
        // Reads only 8-bit images. The PGM format also allows a maximum value up to 65535, with
        // two bytes a pixel, and this rejects such files.
        if (maxValue > 255 || file.length < start + width * height) {
            throw new IOException(path + " is not an 8-bit PGM image of " + width + " x " + height);
        }
        return new Pgm(width, height, Arrays.copyOfRange(file, start, start + width * height));
    }

    /** The next header token, skipping white space and comments. */
    private static String token(byte[] file, int[] at) {
        StringBuilder token = new StringBuilder();
        for (; at[0] < file.length; at[0]++) {
            char c = (char) file[at[0]];
            if (c == '#') {
                while (at[0] < file.length && file[at[0]] != '\n') {
                    at[0]++;
                }
            } else if (!Character.isWhitespace(c)) {
                token.append(c);
            } else if (token.length() > 0) {
                break;
            }
        }
        return token.toString();
    }
}
