/*
 * Supplies the shared plumbing for commands that call a REST server: it resolves which server and
 * bearer token to use from the global options or the locally stored instances, builds requests
 * against that server, and sends them through one lazily created HTTP client. Subclasses pass a
 * server-relative path to executeRequest, executeJSONObjectRequest or executeJSONArrayRequest.
 * Each of these goes through absoluteURL, buildRequest and configureRequest, then hands the
 * response to handleHTTPErrors, which reports some statuses and, with --dump, prints the raw
 * response.
 */
package com.valbetra.des.cli;

import com.valbetra.des.cli.instances.Instance;
import com.valbetra.des.cli.instances.InstanceManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpClient.Redirect;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.Builder;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import picocli.CommandLine;

public class BaseCommand {

	/**
	 * Shared by every command in the process; httpClient creates it on first use and reuses it
	 * afterwards, so it is configured only once per run.
	 */
	protected static HttpClient HTTP = null;

	/**
	 * An instance option, so each command object carries its own flag; handleHTTPErrors checks it
	 * after every response.
	 */
	@CommandLine.Option(names = "--dump", description = "Dump the raw response from the REST API", hidden = true)
	protected boolean dump;

	protected static HttpClient httpClient() {
		if (HTTP == null) {
			HttpClient.Builder builder = HttpClient.newBuilder().followRedirects(Redirect.NORMAL);

			// Trust any certificate when the server is on localhost
			Instance instance = getInstance();
			if (instance != null && instance.getUrl() != null && instance.getUrl().matches("https://localhost(:\\d+)?(/.*)?")) {
				try {
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, trustAllCerts, new SecureRandom());
					builder.sslContext(sslContext);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

			HTTP = builder.build();
		}
		return HTTP;
	}

	private static TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		public void checkClientTrusted(X509Certificate[] certs, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] certs, String authType) {
		}

	} };

	/**
	 * Explicit --server and --bearer values take precedence over stored data. This never returns
	 * null, because when no server can be found the process exits with status 1.
	 */
	protected static Instance getInstance() {

		String server = GlobalOptions.SERVER;
		String bearerToken = GlobalOptions.BEARER_TOKEN;

		if (server != null && server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}

		// no server has been provided, in this case, try to use the current
		// instance
		// instead
		if (server == null) {
			Instance currentInstance = InstanceManager.getInstance().getCurrentInstance();
			if (currentInstance != null) {
				server = currentInstance.getUrl();
			}
		}

		// no token has been passed, use the token stored locally for that
		// instance (if any)
		if (bearerToken == null) {
			// When a stored instance matches, both its token and its stored URL replace the
			// current values.
			Instance instance = InstanceManager.getInstance().getInstance(server);
			if (instance != null) {
				bearerToken = instance.getBearerToken();
				server = instance.getUrl();
			}
		}

		if (server != null && !server.startsWith("http")) {
			server = "https://" + server;
		}

		if (server == null) {
			System.err.println(
					"No server configured. Either provide one using --server or add one using des-cli server add.");
			System.exit(1);
		}

		return new Instance(server, bearerToken);
	}

	protected HttpResponse<String> executeRequest(String url)
			throws URISyntaxException, IOException, InterruptedException {
		HttpRequest request = buildRequest(absoluteURL(url)).build();
		return handleHTTPErrors(httpClient().send(request, BodyHandlers.ofString()));
	}

	protected JSONObject executeJSONObjectRequest(String url)
			throws URISyntaxException, IOException, InterruptedException {
		HttpRequest request = buildRequest(absoluteURL(url)).header("Accept", "application/json").build();
		HttpResponse<String> response = handleHTTPErrors(httpClient().send(request, BodyHandlers.ofString()));
		try {
			// A status of 300 or more is not parsed; the raw body is wrapped as {"error": body} so
			// that callers always get an object back.
			if (response.statusCode() < 300) {
				return new JSONObject(response.body());
			} else {
				return new JSONObject(Map.of("error", response.body()));
			}
		} catch (JSONException e) {
			System.err.println("Invalid response body received: ");
			System.err.println(response.body());
			throw e;
		}
	}

	protected JSONArray executeJSONArrayRequest(String url) throws URISyntaxException, IOException, InterruptedException {
		HttpRequest request = buildRequest(absoluteURL(url)).header("Accept", "application/json").build();
		HttpResponse<String> response = handleHTTPErrors(httpClient().send(request, BodyHandlers.ofString()));
		try {
			// Parses the body whatever the status, so an error page causes a JSONException after
			// the body has been printed.
			return new JSONArray(response.body());
		} catch (JSONException e) {
			System.err.println("Invalid response body received: ");
			System.err.println(response.body());
			throw e;
		}
	}

	/**
	 * Only reports problems: 401 and 404 are printed to stderr, but the response is returned
	 * unchanged and nothing is thrown, so callers still process it.
	 */
	protected HttpResponse<String> handleHTTPErrors(HttpResponse<String> response) {

		if (response.statusCode() == 401) {
			System.err.println("Unauthorized [401]");
			System.err.println(response.body());
		} else if (response.statusCode() == 404) {
			System.err.println("Not Found [404]");
			System.err.println(response.body());
		}

		if (dump) {
			System.out.println(response.uri().toString() + " / " + response.version() + " [" + response.statusCode() + "]");
			System.out.println("-------------- Headers --------------");
			response.headers().map().forEach((k, v) -> System.out.println(k + " = " + v));
			System.out.println("--------------- Body ----------------");
			System.out.println(response.body());
			System.out.println("-------------------------------------");
		}

		return response;
	}

	protected Builder buildRequest(String url) throws URISyntaxException {
		return configureRequest(HttpRequest.newBuilder(new URI(url)));
	}

	/**
	 * Applies method first so that a subclass can choose another verb, then adds a one-minute
	 * timeout and the JSON Accept header.
	 */
	protected Builder configureRequest(Builder builder) {

		builder = method(builder.timeout(Duration.ofMinutes(1)).header("Accept", "application/json;charset=UTF-8"));

		// Calls getInstance again, so the token comes from the same resolution as the URL; with no
		// token, no Authorization header is sent.
		Instance instance = getInstance();
		if (instance != null && instance.getBearerToken() != null) {
			builder = builder.header("Authorization", "Bearer " + instance.getBearerToken());
		}

		return builder;
	}

	protected Builder method(Builder builder) {
		return builder.GET();
	}

	protected String absoluteURL(String url) {

		// if the vhost option has been provided, the URL will be passed using the
		// vhost-bridge
		if (GlobalOptions.VHOST != null) {
			return getInstance().getUrl() + "/admin/api/vhost-bridge/" + GlobalOptions.VHOST + url;
		} else {
			return getInstance().getUrl() + url;
		}

	}

}
