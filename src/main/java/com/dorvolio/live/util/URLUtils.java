package com.dorvolio.live.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Computes cookie domains from the shared trailing host labels of the given URLs.
 */
public class URLUtils {

	/**
	 * Determines main domain base on given urls.
	 * If difference of urls resolves in unique domain, the domain is returned.
	 * Otherwise returns all host names unique by urls
	 *
	 * @param urls to check
	 * @return main domain for cookies
	 */
	public static Set<String> determineDomainsForCookies(Collection<String> urls) {
		Set<String> result = new LinkedHashSet<String>();
		String mainDomain = extractMainDomain(urls);
		// A result of "" (no shared label) or a single label such as ".com" has no dot after index
		// 0, so every host is listed on its own instead.
		if (mainDomain.lastIndexOf('.') <= 0) {
			for (String url : urls) {
				result.add(extractHost(url));
			}
		}
		else {
			result.add(mainDomain);
		}
		return result;
	}

	public static String extractHost(String url) {
		try {
			return (new URL(url)).getHost();
		}
		catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}


	public static String extractMainDomain(Collection<String> urls) {
		Iterator<String> it = urls.iterator();
		String s0 = it.next();
		// Starts from the first host's labels. Later hosts trim it to the common trailing labels:
		// "a.dorvolio.com" and "b.dorvolio.com" keep [chess, com]. An empty collection throws
		// NoSuchElementException at it.next().
		List<String> result = new LinkedList<String>(Arrays.asList(extractHost(s0).split("\\.")));
		while (it.hasNext() && !result.isEmpty()) {
			String s = it.next();
			String[] hosts = extractHost(s).split("\\.");
			ListIterator<String> listIterator = result.listIterator(result.size());
			for (int i = hosts.length - 1; i >= 0; i--) {
				String h = hosts[i];
				if (!listIterator.hasPrevious())
					break;
				String last = listIterator.previous();
				if (!last.equalsIgnoreCase(h)) {
					// Removes the mismatched label and all before it. The iterator then has no
					// previous element, so the loop stops.
					removeUntilStart(listIterator);
				}
			}
			while (listIterator.hasPrevious()) {
				listIterator.previous();
				listIterator.remove();
			}
		}
		// Gives ".dorvolio.com" for the example above, or "" when no label matched.
		return joinListWithLeadingDot(result);
	}

	private static String joinListWithLeadingDot(List<String> strings) {
		if (strings.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();
		for (String s : strings) {
			sb.append('.').append(s);
		}
		return sb.toString();
	}

	private static void removeUntilStart(ListIterator<String> listIterator) {
		listIterator.remove();
		while (listIterator.hasPrevious()) {
			listIterator.previous();
			listIterator.remove();
		}
	}
}
