public interface Constants
{
	public final static boolean DEBUG_MODE = false;
	public final static boolean FAKE_RENAME_ONLY = false;
	/**
	 * The search text is appended directly after "q=", so callers encode spaces as %20 first.
	 */
	public final static String CDDB_HTTP_ADDRESS = "http://www.cddb.com/php/search1.php3?f=artist&f=disc&q=";
}
