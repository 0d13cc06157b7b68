/*
 * checkig is true only when nick equals a whole line of data/suppliers.txt, case-sensitive. A read
 * error counts as false.
 */
package trade4;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class DsPK
{

    public static boolean checkig(String nick)
    {
        try {
            return Files.readAllLines(Paths.get("data/suppliers.txt"), StandardCharsets.UTF_8).contains(nick);
        }
        catch(IOException e) {
            return false;
        }
    }
}
