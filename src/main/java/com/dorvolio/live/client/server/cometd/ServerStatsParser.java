/*
 * Turns a CometD stats message into a ServerStats object. The payload is read as a map that holds
 * a "stats" map. Each known key is read with a cast to its wire type (Long, Double, String,
 * Boolean or map) and copied only when present, so absent keys keep their defaults. Any exception
 * is logged together with the client's username, and the object is returned anyway, so the method
 * never returns null.
 */
package com.dorvolio.live.client.server.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.server.ServerStats;
import com.dorvolio.live.common.user.ClientType;
import com.dorvolio.live.tools.monitoring.memory.MemoryInfo;
import com.dorvolio.live.tools.monitoring.memory.impl.MemoryInfoImpl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class ServerStatsParser extends MessageParsers {

	@SuppressWarnings("unchecked")
	public static ServerStats parse(Object data, CometDClientFacade cclient) {
		ServerStats serverStats = new ServerStats();
		try {
			// A null or non-map data argument throws here and ends in the catch. A missing "stats"
			// entry returns the blank object straight away.
			Map<String, Object> stats = (Map<String, Object>) ((Map<String, Object>) data).get("stats");
            if (stats == null)
                return serverStats;

			// Every value is read before any setter runs, so a failed cast anywhere in this block
			// leaves the returned object entirely blank.
			Long usersCount = (Long) stats.get("users");
			Long gamesCount = (Long) stats.get("games");
			Long seeksCount = (Long) stats.get("seeks");
			Long tournamentsCount = (Long) stats.get("tournaments");

			Long dcUsersCount = (Long) stats.get("dcusers");
			Long dcUsersProp = (Long) stats.get("dcusersprop");
			Long dcGamesCount = (Long) stats.get("dcgames");
			Long dcGamesProp = (Long) stats.get("dcgamesprop");

			Long muInit = (Long) stats.get("muinit");
			Long muUsed = (Long) stats.get("muused");
			Long muCommitted = (Long) stats.get("mucommitted");
			Long muMax = (Long) stats.get("mumax");
			Long heapInit = (Long) stats.get("heapinit");
			Long heapMax = (Long) stats.get("heapmax");
			Long heapUsed = (Long) stats.get("heapused");
			// ZING stats
			Double zingMUElapsedTimeSinceJVMStartSec = (Double) stats.get("zingMUElapsedTimeSinceJVMStartSec");
			// The key zingMUInitialReserved is read into zingMUReserved and later written back
			// under the same key.
			Long zingMUReserved = (Long) stats.get("zingMUInitialReserved");
			String zingMUMemoryPoolSizeType = (String) stats.get("zingMUMemoryPoolSizeType");
			Long zingMUSize = (Long) stats.get("zingMUSize");
			Long zingMUUsed = (Long) stats.get("zingMUUsed");
			Double zingHeapUsedPercent = (Double) stats.get("zingHeapUsedPercent");
			Boolean zingExtraHeapUsed = (Boolean) stats.get("zingExtraHeapUsed");
			Long zingNonHeapUsed = (Long) stats.get("zingNonHeapUsed");
			// END of ZING stats

			Map<String, Long> usersSplit = (Map<String, Long>) stats.get("userssplit");
			Map<String, Long> dcUsersSplit = (Map<String, Long>) stats.get("dcuserssplit");
			Map<String, Long> dcSpectatorCountries = (Map<String, Long>) stats.get("dcspeccountries");

			Long minDispatchedActive = (Long) stats.get("mindispatchedactive");
			Long avgDispatchedActive = (Long) stats.get("avgdispatchedactive");
			Long maxDispatchedActive = (Long) stats.get("maxdispatchedactive");
			Long dispatchedActiveMax = (Long) stats.get("dispatchedactivemax");
			Double dispatchedTimeAvg = (Double) stats.get("dispatchedtimeavg");
			Long templateServletResponseSendRedirectCount = (Long) stats
					.get("templateservletresponsesendredirectcount");

			// Each count is copied only when present. intValue keeps only the low 32 bits, so for
			// example 2147483648 becomes -2147483648.
			if (usersCount != null)
				serverStats.setUsersCount(usersCount.intValue());
			if (gamesCount != null)
				serverStats.setGamesCount(gamesCount.intValue());
			if (seeksCount != null)
				serverStats.setSeeksCount(seeksCount.intValue());
			if (tournamentsCount != null)
				serverStats.setTournamentsCount(tournamentsCount.intValue());
			if (dcUsersCount != null)
				serverStats.setDcUsersCount(dcUsersCount.intValue());
			if (dcUsersProp != null)
				serverStats.setDcUsersProp(dcUsersProp.intValue());
			if (dcGamesCount != null)
				serverStats.setDcGamesCount(dcGamesCount.intValue());
			if (dcGamesProp != null)
				serverStats.setDcGamesProp(dcGamesProp.intValue());
			if (dcSpectatorCountries != null)
				serverStats.setDcSpectatorCountries(dcSpectatorCountries);

			// Always set, even when empty. LinkedHashMap keeps the order in which the split map
			// yields its tags, and entries whose tag fromTag resolves to null are skipped.
			Map<ClientType, Long> usersCounts = new LinkedHashMap<ClientType, Long>();
			if (usersSplit != null) {
				for (Entry<String, Long> entry : usersSplit.entrySet()) {
					ClientType type = ClientType.fromTag(entry.getKey());
					if (type != null)
						usersCounts.put(type, entry.getValue());
				}
			}
			serverStats.setUsersCounts(usersCounts);

			// Same handling as the users split, but a HashMap does not keep that order.
			Map<ClientType, Long> dcUsersCounts = new HashMap<ClientType, Long>();
			if (dcUsersSplit != null) {
				for (Entry<String, Long> entry : dcUsersSplit.entrySet()) {
					ClientType type = ClientType.fromTag(entry.getKey());
					if (type != null)
						dcUsersCounts.put(type, entry.getValue());
				}
			}
			serverStats.setDcUsersCounts(dcUsersCounts);
			// create MemoryInfo object
			if (heapInit != null && heapMax != null && heapUsed != null) {
				Map<String, Object> zingMMUStats = new LinkedHashMap<String, Object>();
				if (muInit != null) {
					zingMMUStats.put("muinit", muInit);
				}
				if (muUsed != null) {
					zingMMUStats.put("muused", muUsed);
				}
				if (muCommitted != null) {
					zingMMUStats.put("mucommitted", muCommitted);
				}
				if (muMax != null) {
					zingMMUStats.put("mumax", muMax);
				}
				
				if (zingMUElapsedTimeSinceJVMStartSec != null) {
					zingMMUStats.put("zingMUElapsedTimeSinceJVMStartSec", zingMUElapsedTimeSinceJVMStartSec);
				}
				if (zingMUReserved != null) {
					zingMMUStats.put("zingMUInitialReserved", zingMUReserved);
				}
				if (zingMUMemoryPoolSizeType != null) {
					zingMMUStats.put("zingMUMemoryPoolSizeType", zingMUMemoryPoolSizeType);
				}
				if (zingMUSize != null) {
					zingMMUStats.put("zingMUSize", zingMUSize);
				}
				if (zingMUUsed != null) {
					zingMMUStats.put("zingMUUsed", zingMUUsed);
				}
				if (zingHeapUsedPercent != null) {
					zingMMUStats.put("zingHeapUsedPercent", zingHeapUsedPercent);
				}
				if (zingExtraHeapUsed != null) {
					zingMMUStats.put("zingExtraHeapUsed", zingExtraHeapUsed);
				}
				if (zingNonHeapUsed != null) {
					zingMMUStats.put("zingNonHeapUsed", zingNonHeapUsed);
				}
							
				MemoryInfo memoryInfo = new MemoryInfoImpl(heapInit, heapMax, heapUsed, zingMMUStats);
				serverStats.setMemoryInfo(memoryInfo);
			}

			if (minDispatchedActive != null)
				serverStats.setMinDispatchedActive(minDispatchedActive.intValue());
			if (avgDispatchedActive != null)
				serverStats.setAvgDispatchedActive(avgDispatchedActive.intValue());
			if (maxDispatchedActive != null)
				serverStats.setMaxDispatchedActive(maxDispatchedActive.intValue());
			if (dispatchedActiveMax != null)
				serverStats.setDispatchedActiveMax(dispatchedActiveMax.intValue());
			// Kept as a double, with no narrowing.
			if (dispatchedTimeAvg != null)
				serverStats.setDispatchedTimeAverage(dispatchedTimeAvg.doubleValue());
			if (templateServletResponseSendRedirectCount != null)
				serverStats.setTemplateServletResponseSendRedirectCount(templateServletResponseSendRedirectCount
						.intValue());
		} catch (Exception e) {
			// cclient is used only here, to name the user in the log message.
			ClientConstants.logger.errorWithCause("Unable to parse ServerStats: username=" + cclient.getUsername(), e);
		}

		// Reached both on success and after a logged failure.
		return serverStats;
	}
}
