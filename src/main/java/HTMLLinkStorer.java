/**
 * Holds one album search result: a page address and the name shown for it in the album list. The
 * empty constructor leaves both fields null.
 */
class HTMLLinkStorer
{
	private String httpAddress;
	private String displayName;

	HTMLLinkStorer()
	{
		super();
	}
	HTMLLinkStorer(String addr, String name)
	{
		super();
		this.httpAddress = addr;
		this.displayName = name;
	}

	void setAddr(String addr)
	{
		this.httpAddress=addr;
	}

	String getAddr()
	{
		return httpAddress;
	}

	void setName(String name)
	{
		this.displayName=name;
	}

	String getName()
	{
		return displayName;
	}
}
