import io.sf.jclf.io.WildcardFilter;
import java.io.File;

/**
 * Prints the files that match a wildcard path given as the argument, one
 * wildcard pattern per path level, directory by directory.
 */
public class FindFiles {

  public static void main(String[] args) {

    WildcardFilter filter = new WildcardFilter();
    filter.setWildcardPath(args[0]);
    // Each entry is a literal directory path followed by the file name pattern.
    for (String entry : filter.getAllMatchingDirectories()) {

      File dir = new File(entry).getParentFile();
      String[] names = dir.list(filter);
      if (names == null) continue;
      for (String name : names) System.out.println(new File(dir, name));
    }
  }
}
