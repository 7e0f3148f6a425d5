import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What one start leaves in the phone's record store, read by a second start in a JVM of its own:
 * the language, the sound setting and the best level.
 */
public class KeptTest
{
  private static String restarted;

  @BeforeClass
  public static void playThenStartAgain() throws Exception
  {
    File home = Files.createTempDirectory("phone").toFile();
    // A new home directory gives an empty file record store that both JVMs share.
    System.setProperty("user.home", home.getPath());
    Phone.boot("--rms", "file");
    Util list = Phone.language();
    list.keyPressed(Phone.DOWN);
    // Confirming only after the scroll ends makes sure language 1 is the one taken.
    Phone.waitFor(() -> Util.languageIndex == 1 && !list.scrollUp);
    list.keyPressed(Phone.SOFT1);
    Phone.waitFor(() -> Phone.state() == Phone.FRONTEND);
    Phone.holdThread();
    // Options > Sound turns the sound off.
    Phone.menu(2, 0);
    Phone.keys(Phone.SOFT2);
    Phone.timeAttack(5);
    // Finishing level 5 opens level 6, the last one.
    Phone.walk(Phone.WAY[4]);
    Phone.tick(70);
    // Exit > OK, so the settings are kept.
    Phone.menu(3, 0);

    // A second JVM starts with none of this run's static values.
    Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
      "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "KeptTest")
      .redirectErrorStream(true).start();
    // The \A delimiter reads all the output as one token.
    try(Scanner out = new Scanner(second.getInputStream()).useDelimiter("\\A"))
    {
      restarted = out.hasNext() ? out.next() : "";
    }
    second.waitFor();
  }

  /** The second start, which tells what it found at the language list. */
  public static void main(String[] args) throws Exception
  {
    Phone.boot("--rms", "file");
    System.out.println("language " + Util.languageIndex + ", sound " + Audio.on + ", best level " + Data.bestlevel);
    System.exit(0);
  }

  @Test
  public void theChosenLanguageIsPreselected()
  {
    assertTrue(restarted, restarted.contains("language 1,"));
  }

  @Test
  public void soundSwitchedOffStaysOffAfterExit()
  {
    assertTrue(restarted, restarted.contains("sound false,"));
  }

  @Test
  public void theBestLevelReachedIsKept()
  {
    assertTrue(restarted, restarted.contains("best level 6"));
  }
}
