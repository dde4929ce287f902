package device.driver;

/**
 * Stand-in for the vendor's native character-device driver (JNI), which no registry serves.
 * Only the members CharacterDevice calls. No device is attached: open hands out a handle for any
 * path, writes are accepted and dropped, and reads find no data.
 */
public class TFDevice {

    private static int nextHandle = 1;

    public static synchronized int open(String path) {
        return path == null ? -1 : nextHandle++;
    }

    public static int close(int handle) {
        return handle > 0 ? 0 : -1;
    }

    public static int read(int handle, byte[] buffer, int length) {
        return 0;
    }

    public static int write(int handle, byte[] data, int length) {
        return handle > 0 ? length : -1;
    }

    public static int available(int handle) {
        return 0;
    }
}
