/*
 * Supplies picocli's version text as two lines: a fixed product title, then the "version" property
 * from info.properties on the classpath. Any failure while reading it, including a missing file,
 * gives "-".
 */
package com.valbetra.des.cli;

import java.io.InputStream;
import java.util.Properties;

import picocli.CommandLine;

public class VersionProvider implements CommandLine.IVersionProvider {

	@Override
	public String[] getVersion() throws Exception {
		String version = "";
		try (InputStream is = this.getClass().getClassLoader().getResourceAsStream("info.properties")) {
			Properties properties = new Properties();
			properties.load(is);
			version = properties.getProperty("version");
		} catch (Throwable t) {
			version = "-";
		}
		return new String[] { "Digital Enterprise Suite Command Line Interface (des-cli)", version };
	}

}
