/*
 * Holds one snapshot of server statistics. It covers totals for users, games, seeks and
 * tournaments, user counts per client type, a parallel set of dc-prefixed figures, memory details
 * and dispatch load figures. ServerStatsParser fills it through the setters, and any field the
 * message lacks stays at zero or null. The class has no getters, so toString is the only way its
 * values come back out. toString lists every field except dcSpectatorCountries.
 */
package com.dorvolio.live.client.server;

import com.dorvolio.live.common.user.ClientType;
import com.dorvolio.live.tools.monitoring.memory.MemoryInfo;

import java.util.Map;

public class ServerStats {
	private int usersCount;
	/**
	 * Map of user counts per client type; the parser always sets it, to an empty map when the
	 * message has no split.
	 */
	private Map<ClientType, Long> usersCounts;
	private int gamesCount;
	private int seeksCount;
	private int tournamentsCount;

	private int dcUsersCount;
	/**
	 * Same per-client-type breakdown for the dc figures, and also always set by the parser,
	 * possibly empty.
	 */
	private Map<ClientType, Long> dcUsersCounts;
	private int dcUsersProp;
	private int dcGamesCount;
	private int dcGamesProp;

	/**
	 * Counts keyed by country string, stored exactly as the message map held them; it is left null
	 * when absent.
	 */
	private Map<String, Long> dcSpectatorCountries;

	/**
	 * Null unless the message carried all three heap values: init, max and used.
	 */
	private MemoryInfo memoryInfo;

	/**
	 * The parser narrows the dispatch figures from Long to int; only dispatchedTimeAverage keeps a
	 * fractional value.
	 */
	private int minDispatchedActive;
    private int avgDispatchedActive;
    private int maxDispatchedActive;
    private int dispatchedActiveMax;
    private double dispatchedTimeAverage;
    private int templateServletResponseSenderDirectCount;

	public void setAvgDispatchedActive(int avgDispatchedActive) {
		this.avgDispatchedActive = avgDispatchedActive;
	}

	public void setDcGamesCount(int dcGamesCount) {
		this.dcGamesCount = dcGamesCount;
	}

	public void setDcGamesProp(int dcGamesProp) {
		this.dcGamesProp = dcGamesProp;
	}

	public void setDcSpectatorCountries(Map<String, Long> dcSpectatorCountries) {
		this.dcSpectatorCountries = dcSpectatorCountries;
	}

	public void setDcUsersCount(int dcUsersCount) {
		this.dcUsersCount = dcUsersCount;
	}

	public void setDcUsersCounts(Map<ClientType, Long> dcUsersCounts) {
		this.dcUsersCounts = dcUsersCounts;
	}

	public void setDcUsersProp(int dcUsersProp) {
		this.dcUsersProp = dcUsersProp;
	}

	public void setDispatchedActiveMax(int dispatchedActiveMax) {
		this.dispatchedActiveMax = dispatchedActiveMax;
	}

	public void setDispatchedTimeAverage(double dispatchedTimeAverage) {
		this.dispatchedTimeAverage = dispatchedTimeAverage;
	}

	public void setGamesCount(int gamesCount) {
		this.gamesCount = gamesCount;
	}

	public void setMaxDispatchedActive(int maxDispatchedActive) {
		this.maxDispatchedActive = maxDispatchedActive;
	}

	public void setMemoryInfo(MemoryInfo memoryInfo) {
		this.memoryInfo = memoryInfo;
	}

	public void setMinDispatchedActive(int minDispatchedActive) {
		this.minDispatchedActive = minDispatchedActive;
	}

	public void setSeeksCount(int seeksCount) {
		this.seeksCount = seeksCount;
	}

	/**
	 * The value is stored in templateServletResponseSenderDirectCount, the name under which
	 * toString prints it.
	 */
	public void setTemplateServletResponseSendRedirectCount(int templateServletResponseSendRedirectCount) {
		this.templateServletResponseSenderDirectCount = templateServletResponseSendRedirectCount;
	}

	public void setTournamentsCount(int tournamentsCount) {
		this.tournamentsCount = tournamentsCount;
	}

	public void setUsersCount(int usersCount) {
		this.usersCount = usersCount;
	}

	public void setUsersCounts(Map<ClientType, Long> usersCounts) {
		this.usersCounts = usersCounts;
	}

    @Override
    public String toString() {
        // The output starts with the runtime class's simple name, so a subclass would print its
        // own name here.
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
        sb.append("usersCount=").append(usersCount);
        sb.append(", usersCounts=").append(usersCounts);
        sb.append(", gamesCount=").append(gamesCount);
        sb.append(", seeksCount=").append(seeksCount);
        sb.append(", tournamentsCount=").append(tournamentsCount);
        sb.append(", dcUsersCount=").append(dcUsersCount);
        sb.append(", dcUsersCounts=").append(dcUsersCounts);
        sb.append(", dcUsersProp=").append(dcUsersProp);
        sb.append(", dcGamesCount=").append(dcGamesCount);
        sb.append(", dcGamesProp=").append(dcGamesProp);
        sb.append(", memoryInfo=").append(memoryInfo);
        sb.append(", minDispatchedActive=").append(minDispatchedActive);
        sb.append(", avgDispatchedActive=").append(avgDispatchedActive);
        sb.append(", maxDispatchedActive=").append(maxDispatchedActive);
        sb.append(", dispatchedActiveMax=").append(dispatchedActiveMax);
        sb.append(", dispatchedTimeAverage=").append(dispatchedTimeAverage);
        sb.append(", templateServletResponseSenderDirectCount=").append(templateServletResponseSenderDirectCount);
        sb.append('}');
        return sb.toString();
    }
}
