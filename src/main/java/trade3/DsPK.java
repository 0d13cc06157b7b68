/*
 * checkig is true only when name equals a whole line of data/suppliers.txt, case-sensitive. A read
 * error counts as false.
 */
package trade3;

public final class DsPK {
    public static boolean checkig(String name) {
        try {
            return java.nio.file.Files.readAllLines(java.nio.file.Paths.get("data/suppliers.txt"),
                    java.nio.charset.StandardCharsets.UTF_8).contains(name);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
