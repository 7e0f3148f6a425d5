/**
 * Prints debug messages to standard error, stopping after 1999 of them.
 */
public final class Debug
{
  static int msgcount = 0;
  
  public static void msg(String s)
  {
    if(++msgcount<2000)System.err.println(s);
  }
}
