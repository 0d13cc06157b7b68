/*
 * Sleep ignores interrupts. vt lazily creates one shared instance. load fills data from
 * data/advert.txt; if the file can't be read, data stays empty.
 */
package trade3;

public final class vth1 {
    private static vth1 shared;
    public java.util.Vector index;
    public java.util.Vector data;

    public static void Sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static vth1 vt() {
        if (shared == null)
            shared = new vth1();
        return shared;
    }

    public final void load() {
        this.data = new java.util.Vector();
        try {
            this.data.addAll(java.nio.file.Files.readAllLines(java.nio.file.Paths.get("data/advert.txt"),
                    java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
        }

        // index holds "0" and the line count, so three advert lines give "0", "3".
        this.index = new java.util.Vector();
        this.index.addElement("0");
        this.index.addElement("" + this.data.size());
    }
}
