public interface Constants
{
	public final static boolean DEBUG_MODE = false;
	public final static boolean FAKE_RENAME_ONLY = false;
	/** Where CDDB's web site is; the system property cddb.host points the program at another host. */
	public final static String CDDB_HOST = System.getProperty("cddb.host", "http://www.cddb.com");
	/**
	 * The search text is appended directly after "q=", so callers URL-encode it first.
	 */
	public final static String CDDB_HTTP_ADDRESS = CDDB_HOST + "/php/search1.php3?f=artist&f=disc&q=";
}
