/*
 * Checks FtpListParser on Unix-style and DOS-style directory listings. Each entry is flattened
 * into a pipe-separated string of its fields, and the number of entries walked must match the
 * parser's count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FtpListParserTest {

    /** Every entry as name|type|size|date|owner|group|permissions, the way listFiles walks them. */
    static List<String> entries(String listing, String systemType) {
        // Parses once, then walks the entries with hasNext and reads each one through the getters.
        FtpListParser parser = new FtpListParser();
        parser.parse(listing, systemType);
        List<String> entries = new ArrayList<String>();
        while (parser.hasNext()) {
            entries.add(parser.getName() + "|" + parser.getType() + "|" + parser.getSize() + "|" + parser.getModified()
                    + "|" + parser.getOwner() + "|" + parser.getGroup() + "|" + parser.getPermissionString());
        }
        assertEquals(parser.count(), entries.size());
        return entries;
    }

    @Test
    public void parsesUnixListingWithLinksAndSpacesSkippingTotalAndDots() {
        // The "total" line and the "." and ".." entries are dropped. Names keep their inner
        // spaces, a link's name stops before " -> ", the date's double space becomes one, and type
        // is 1 for a directory and 2 otherwise.
        String listing = "total 12\r\n"
                + "drwxr-xr-x   3 ftp  ftp        4096 Mar 18 10:12 .\n"
                + "drwxr-xr-x   5 ftp  ftp        4096 Mar 18 10:12 ..\n"
                + "drwxr-xr-x   2 ann  staff      4096 Jan  5  2021 my docs\n"
                + "-rw-r--r--   1 ann  staff    123456 Mar 18 10:12 a  b.txt\n"
                + "lrwxrwxrwx   1 root root          7 Dec 31 23:59 latest -> v1.2/x\n";
        assertEquals(Arrays.asList(
                "my docs|1|4096|Jan 5 2021|ann|staff|drwxr-xr-x",
                "a  b.txt|2|123456|Mar 18 10:12|ann|staff|-rw-r--r--",
                "latest|2|7|Dec 31 23:59|root|root|lrwxrwxrwx"), entries(listing, "UNIX Type: L8"));
    }

    @Test
    public void parsesDosListingWhenSystemIsWindows() {
        // With a Windows system type, a <DIR> line gives type 1 and size 0 with empty owner, group
        // and permissions. A Unix-style line in the same listing is still parsed with its Unix
        // fields.
        String listing = "03-18-24  10:12AM       <DIR>          My Folder\r\n"
                + "12-01-23  09:05PM               2048 report 2023.doc\r\n"
                + "-rw-r--r--   1 owner group        5 Mar 18 10:12 unix.txt\r\n";
        assertEquals(Arrays.asList(
                "My Folder|1|0|03-18-24 10:12AM|||",
                "report 2023.doc|2|2048|12-01-23 09:05PM|||",
                "unix.txt|2|5|Mar 18 10:12|owner|group|-rw-r--r--"), entries(listing, "Windows_NT"));
    }
}
