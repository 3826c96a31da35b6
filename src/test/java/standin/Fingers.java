package standin;

/** Finger images for the tests: a brightness ramp across the finger, or the same ramp mirrored. */
public final class Fingers {

    public static final String KEY = "0102030405060708090a0b0c0d0e0f10";

    public static Pgm finger(int width, int height, boolean mirrored) {
        byte[] pixels = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int x = mirrored ? width - 1 - i % width : i % width;
            pixels[i] = (byte) (x * 255 / (width - 1));
        }
        return new Pgm(width, height, pixels);
    }

    public static void enrol(Phone phone, Pgm finger) throws Exception {
        VeinReader.lay(finger);
        phone.act("tap", "finger_vein_enroll_btn");
        for (int i = 0; i < 3; i++) {
            phone.act("tap", "captureBtn");
        }
    }
}
