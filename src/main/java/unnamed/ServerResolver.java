package unnamed;

import java.util.Timer;

/**
 * Finds the host of a domain. MIDP has no DNS lookup: the setting /hosts.txt (domain=host:port)
 * may point a domain at a host; without it the caller uses domain:5222.
 */
public final class ServerResolver {
	/** The lookup's timer, cancelled once an address is known. */
	public final Timer query = new Timer();

	/** "host:port", or null. */
	public String resolve(String domain) {
		return IniSection.findValue(domain, "/hosts.txt");
	}
}
