/*
 * Splits "repository:path" references, recognises place identifiers, and maps between file
 * extensions and repository MIME types, including the web and XML variants of CMMN and DMN. An
 * input with no usable colon counts as a local file path unless the whole input is itself a place
 * identifier.
 */
package com.valbetra.des.cli;

public final class RepoUtil {

	public static final String MIME_BPMN_VISIO = "application/vnd.visio+generic";
	public static final String MIME_BPMN_XML = "application/bpmn-2-0+xml";
	public static final String MIME_CMMN_WEB = "application/vnd.triso-cmmn+json";
	public static final String MIME_DMN_WEB = "application/vnd.triso-dmn+json";
	public static final String MIME_CMMN_XML = "application/cmmn-1-1+xml";
	public static final String MIME_DMN_XML = "application/dmn-1-2+xml";
	public static final String MIME_DISCOVERY = "application/vnd.triso-discovery+json";
	public static final String MIME_LANDSCAPING = "application/vnd.triso-landscaping+json";
	public static final String MIME_CAPABILITY = "application/vnd.triso-capability+json";
	public static final String MIME_BUSINESS_ENTITY = "application/vnd.triso-businessentity+json";
	public static final String MIME_FRAMEWORK = "application/vnd.triso-framework+json";
	public static final String MIME_JSON = "application/json";
	public static final String MIME_PNG = "image/png";
	public static final String MIME_PMML = "application/pmml+xml";
	public static final String MIME_CQL = "application/vnd.hl7-cql+plain";

	private RepoUtil() {
	}

	public static String getRepositoryId(String input) {
		int indexOf = input.indexOf(":");
		// A colon at index 2 or earlier, or no colon at all (-1), is not a separator. So
		// "C:\m\a.bpmn", with its colon at 1, stays local, while "abc:x", with its colon at 3,
		// names repository "abc".
		if (indexOf <= 2) {

			// without a separator, the whole input may itself be a place ID
			if (isSharedPlace(input) || isPersonal(input)) {
				return input;
			} else {
				return null;
			}

		} else {
			return input.substring(0, indexOf);
		}
	}

	/**
	 * Uses the same colon rule as getRepositoryId: "abc:" gives null because the path part is
	 * empty, and "abc:f/a.dmn" gives "f/a.dmn".
	 */
	public static String getPath(String input) {
		int indexOf = input.indexOf(":");
		if (indexOf <= 2) {
			return null;
		}

		try {
			String path = input.substring(indexOf + 1, input.length());
			if (path == null || path.length() == 0) {
				return null;
			}
			return path;
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * isLocal and isRemote are exact opposites, and both throw on null because indexOf is called
	 * on the input.
	 */
	public static boolean isLocal(String input) {
		return RepoUtil.getRepositoryId(input) == null;
	}

	public static boolean isRemote(String input) {
		return RepoUtil.getRepositoryId(input) != null;
	}

	/**
	 * True for an e-mail-shaped identifier or for the literal "|personal|".
	 */
	public static boolean isPersonal(String id) {
		return (id.matches(
				"^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$"))
				|| "|personal|".equals(id);
	}

	/**
	 * Matches the 8-4-4-4-12 hexadecimal UUID layout in either letter case.
	 */
	public static boolean isSharedPlace(String id) {
		return id.matches("^[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}$");
	}

	/**
	 * Web CMMN and DMN types map to their XML types, getModelMimetype maps them back, and every
	 * other type passes through unchanged. A null argument makes the switch throw
	 * NullPointerException.
	 */
	public static String getXMLMimetype(String mimetype) {
		switch (mimetype) {
		case MIME_CMMN_WEB:
			return MIME_CMMN_XML;
		case MIME_DMN_WEB:
			return MIME_DMN_XML;
		default:
			return mimetype;
		}
	}

	public static String getModelMimetype(String mimetype) {
		switch (mimetype) {
		case MIME_CMMN_XML:
			return MIME_CMMN_WEB;
		case MIME_DMN_XML:
			return MIME_DMN_WEB;
		default:
			return mimetype;
		}
	}

	/**
	 * Matches by exact, case-sensitive suffix, so "A.BPMN" is not recognised; Visio accepts three
	 * extensions.
	 */
	public static String getMimeTypeByFilename(String filename) {

		if (filename == null) {
			return null;
		}

		if (filename.endsWith(".vdx") || filename.endsWith(".vsd") || filename.endsWith(".vsdx")) {
			return RepoUtil.MIME_BPMN_VISIO;
		} else if (filename.endsWith(".bpmn")) {
			return RepoUtil.MIME_BPMN_XML;
		} else if (filename.endsWith(".disc")) {
			return RepoUtil.MIME_DISCOVERY;
		} else if (filename.endsWith(".dmnj")) {
			return RepoUtil.MIME_DMN_WEB;
		} else if (filename.endsWith(".dmn")) {
			return RepoUtil.MIME_DMN_XML;
		} else if (filename.endsWith(".cmmnj")) {
			return RepoUtil.MIME_CMMN_WEB;
		} else if (filename.endsWith(".cmmn")) {
			return RepoUtil.MIME_CMMN_XML;
		} else if (filename.endsWith(".png")) {
			return RepoUtil.MIME_PNG;
		} else if (filename.endsWith(".json")) {
			return RepoUtil.MIME_JSON;
		} else if (filename.endsWith(".framework")) {
			return RepoUtil.MIME_FRAMEWORK;
		} else if (filename.endsWith(".land")) {
			return RepoUtil.MIME_LANDSCAPING;
		} else if (filename.endsWith(".capa")) {
			return RepoUtil.MIME_CAPABILITY;
		} else if (filename.endsWith(".be")) {
			return RepoUtil.MIME_BUSINESS_ENTITY;
		} else if (filename.endsWith(".pmml")) {
			return RepoUtil.MIME_PMML;
		} else if (filename.endsWith(".cql")) {
			return RepoUtil.MIME_CQL;
		} else {
			// For an unknown extension, drops the last extension and tries again: "a.bpmn.bak"
			// resolves through "a.bpmn" to BPMN XML, while "a.txt" becomes "a" and returns null.
			// Each retry shortens the name, so the recursion ends, and a leading dot as in ".txt"
			// returns null at once.
			int extension = filename.lastIndexOf(".");
			if (extension > 0) {
				filename = filename.substring(0, extension);
				return (RepoUtil.getMimeTypeByFilename(filename));
			} else {
				return null;
			}
		}

	}

	/**
	 * The inverse of getMimeTypeByFilename for the known types: all three Visio extensions come
	 * back as ".vdx". An unknown or null type gives an empty string, so the result can always be
	 * appended to a name.
	 */
	public static String getExtensionForMimeType(String mimetype) {

		if (MIME_BPMN_VISIO.equals(mimetype)) {
			return ".vdx";
		} else if (MIME_BPMN_XML.equals(mimetype)) {
			return ".bpmn";
		} else if (MIME_DISCOVERY.equals(mimetype)) {
			return ".disc";
		} else if (MIME_DMN_WEB.equals(mimetype)) {
			return ".dmnj";
		} else if (MIME_CMMN_WEB.equals(mimetype)) {
			return ".cmmnj";
		} else if (MIME_DMN_XML.equals(mimetype)) {
			return ".dmn";
		} else if (MIME_CMMN_XML.equals(mimetype)) {
			return ".cmmn";
		} else if (MIME_PNG.equals(mimetype)) {
			return ".png";
		} else if (MIME_JSON.equals(mimetype)) {
			return ".json";
		} else if (MIME_FRAMEWORK.equals(mimetype)) {
			return ".framework";
		} else if (MIME_LANDSCAPING.equals(mimetype)) {
			return ".land";
		} else if (MIME_CAPABILITY.equals(mimetype)) {
			return ".capa";
		} else if (MIME_BUSINESS_ENTITY.equals(mimetype)) {
			return ".be";
		} else if (MIME_PMML.equals(mimetype)) {
			return ".pmml";
		} else if (MIME_CQL.equals(mimetype)) {
			return ".cql";
		}

		return "";

	}
}
