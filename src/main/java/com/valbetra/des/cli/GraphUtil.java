package com.valbetra.des.cli;

public final class GraphUtil {

	private GraphUtil() {
	}

	/**
	 * Only the first comparison trims; "frameworks" and the full URI must match exactly apart from
	 * case.
	 */
	public static boolean isFrameworkGraph(String id) {
		return id != null && (id.trim().equalsIgnoreCase("framework") || id.equalsIgnoreCase("frameworks")
				|| id.equalsIgnoreCase("http://valbetra.com/graph/1.0/graph#framework"));
	}

	public static boolean isPersonalGraph(String id) {
		if (id == null) {
			return false;
		}

		// if the graph identifier is a full URI, we must get just the path
		if (id.startsWith("http://valbetra.com/graph/1.0/graph#|personal|/")) {
			id = id.substring("http://valbetra.com/graph/1.0/graph#|personal|/".length());
		}

		// Personal ids are email-like addresses, or the bare "|personal|" marker.
		return (id.matches(
				"^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$"))
				|| "|personal|".equals(id);
	}

	public static boolean isSharedGraph(String id) {

		if (id == null) {
			return false;
		}

		// if the graph identifier is a full URI, we must get just the path
		if (id.startsWith("http://valbetra.com/graph/1.0/graph#")) {
			id = id.substring("http://valbetra.com/graph/1.0/graph#".length());
		}

		// Shared graph ids are UUIDs in 8-4-4-4-12 hex form.
		return (id.matches("^[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}$"));

	}

	public static String getGraphId(String id) {

		if (id == null) {
			return id;
		}

		// if the graph identifier is a full URI, we must get just the path
		if (id.startsWith("http://valbetra.com/graph/1.0/graph#")) {
			id = id.substring("http://valbetra.com/graph/1.0/graph#".length());
		}

		// if the graph is a Personal Graph, remove the virtual prefix
		if (id.startsWith("|personal|/")) {
			id = id.substring("|personal|/".length());
		}

		return id;

	}
}
