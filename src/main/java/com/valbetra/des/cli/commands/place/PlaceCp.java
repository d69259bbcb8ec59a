/*
 * Copies models between a place's repository and the local file system, picking the direction from
 * which argument is remote. Downloads list a remote folder through the repository content endpoint
 * and fetch each file, entering subfolders only with -R. Uploads walk local files and send each
 * one. The upload field is shared state: upload sets it just before executeRequest and clears it
 * after, so the overridden method() turns the inherited request builder into a POST only for that
 * one call.
 */
package com.valbetra.des.cli.commands.place;

import com.valbetra.des.cli.BaseCommand;
import com.valbetra.des.cli.RepoUtil;

import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import picocli.CommandLine;

/**
 * 
 * Place cp command
 *
 */
@CommandLine.Command(
		name = "cp",
		description = "copy models between a place and the local file system")
public class PlaceCp extends BaseCommand implements Callable<Integer>{

	@CommandLine.Option(names = {"-R", "--recursive"}, description = "copy recursively")
	protected boolean recursive = false;

	@CommandLine.Parameters(index = "0", description = "source, a local path or in the format placeId:path (default path is /)")
	String source;

	@CommandLine.Parameters(index = "1", description = "destination, a local path or in the format placeId:path (default path is /)")
	String destination;

	/**
	 * Non-null only while one upload request is being built; method() reads it to choose POST, so
	 * it must be reset to null or later requests would POST too.
	 */
	private HttpRequest.BodyPublisher upload = null;

	@Override
	public Integer call() throws Exception {
		source = source.trim();
		destination = destination.trim();
		// Exactly one side must be remote; both local or both remote reach the error message, and
		// the command still returns 0.
		if(RepoUtil.isRemote(source) && RepoUtil.isLocal(destination)) {
			String path = RepoUtil.getPath(source);
			path = path!=null?path:"/";
			String name = path.substring(path.lastIndexOf("/")+1);
			String mimetype = RepoUtil.getMimeTypeByFilename(name);
			// A last segment with a known model extension is fetched as one file, e.g.
			// "/docs/order.ext" gives folder "/docs/" and name "order"; otherwise the whole path
			// is listed as a folder.
			if(mimetype!=null && name.lastIndexOf(".")>0) {
				String folder = path.substring(0, path.lastIndexOf("/")+1);
				download(getRepositoryId(source), folder, name.substring(0, name.lastIndexOf(".")), RepoUtil.getXMLMimetype(mimetype), new File(destination));
			}else {
				download(getRepositoryId(source), path, new File(destination));
			}
		}
		else if(RepoUtil.isLocal(source) && RepoUtil.isRemote(destination)) {
			String path = RepoUtil.getPath(destination);
			upload(new File(source), getRepositoryId(destination), path!=null?path:"/");
		}else {
			System.err.println("Invalid path. One of source and destination needs to be a local path, the other in the format placeId:path where placeid is either a GUID (shared place) or an email address (personal place)");
		}
		return 0;
	}

	protected String getRepositoryId(String placePath) {
		String repositoryId = RepoUtil.getRepositoryId(placePath);
		// Only the literal id "personal" is rewritten; every other id passes through unchanged.
		return "personal".equals(repositoryId)?"|personal|":repositoryId;
	}

	protected String contentURL(String repositoryId, String path) {
		// Both values are URL-encoded so slashes and spaces survive as query parameters.
		return "/publicapi/repositorycontent?repository="+URLEncoder.encode(repositoryId, StandardCharsets.UTF_8)
				+"&path="+URLEncoder.encode(path, StandardCharsets.UTF_8);
	}

	protected String child(String path, String name) {
		// Joins with exactly one slash: child("/a/", "m") and child("/a", "m") both give "/a/m".
		return path.endsWith("/")?path+name:path+"/"+name;
	}

	/**
	 * A response without "data" is treated as an empty folder. Subfolders use the server-supplied
	 * path and a local subdirectory with the folder's name.
	 */
	public void download(String repositoryId, String path, File folder) throws Exception {
		JSONObject content = executeJSONObjectRequest(contentURL(repositoryId, path));
		if(!content.has("data")) {
			return;
		}
		JSONArray jsonArray = content.getJSONArray("data");
		for(Object f : jsonArray) {
			JSONObject entry = (JSONObject) f;
			if(entry.has("file")) {
				JSONObject file = entry.getJSONObject("file");
				download(repositoryId, path, file.getString("name"), RepoUtil.getXMLMimetype(file.getString("mimetype")), folder);
			}
			else if(recursive && entry.has("folder")) {
				JSONObject sub = entry.getJSONObject("folder");
				download(repositoryId, sub.getString("path"), new File(folder, sub.getString("name")));
			}
		}
	}

	public void download(String repositoryId, String path, String name, String mimetype, File folder) throws Exception {
		// Sent as GET because upload is null outside upload(); a non-200 status is reported and
		// nothing is written.
		String url = contentURL(repositoryId, path)+"&name="+URLEncoder.encode(name, StandardCharsets.UTF_8)
				+"&mimetype="+URLEncoder.encode(mimetype, StandardCharsets.UTF_8);
		HttpResponse<byte[]> response = httpClient().send(buildRequest(absoluteURL(url)).build(), BodyHandlers.ofByteArray());
		if(response.statusCode()!=200) {
			System.err.println("Could not copy "+child(path, name)+" ["+response.statusCode()+"]: "+new String(response.body(), StandardCharsets.UTF_8));
			return;
		}
		File target = new File(folder, name+RepoUtil.getExtensionForMimeType(mimetype));
		// Creates missing parents first so the write below does not fail for new subfolders.
		folder.mkdirs();
		Files.write(target.toPath(), response.body());
		System.out.println(repositoryId+":"+child(path, name)+" -> "+target.getPath());
	}

	public void upload(File file, String repositoryId, String path) throws Exception {
		// Plain files upload into the same remote path; subdirectories only with recursive, into a
		// child path of the same name.
		if(file.isDirectory()) {
			File[] files = file.listFiles();
			for(File f : files) {
				if(f.isFile()) {
					upload(f, repositoryId, path);
				}
				else if(recursive) {
					upload(f, repositoryId, child(path, f.getName()));
				}
			}
			return;
		}
		if(!file.exists()) {
			System.err.println(file.getPath()+" was not found.");
			return;
		}
		String mimetype = RepoUtil.getMimeTypeByFilename(file.getName());
		if(mimetype==null) {
			System.err.println("Skipped "+file.getPath()+": unknown model type");
			return;
		}
		// The remote name drops the extension, so "model.ext" is stored as "model".
		String name = file.getName().substring(0, file.getName().lastIndexOf("."));
		// Set just before the request so method() sends the file body as a POST, then cleared
		// below.
		upload = HttpRequest.BodyPublishers.ofFile(file.toPath());
		HttpResponse<String> response = executeRequest(contentURL(repositoryId, path)+"&name="+URLEncoder.encode(name, StandardCharsets.UTF_8)
				+"&mimetype="+URLEncoder.encode(RepoUtil.getModelMimetype(mimetype), StandardCharsets.UTF_8));
		upload = null;
		if(response.statusCode()==200) {
			System.out.println(file.getPath()+" -> "+repositoryId+":"+child(path, name));
		}else {
			System.err.println(response.body());
		}
	}

	@Override
	protected HttpRequest.Builder method(HttpRequest.Builder builder) {
		// Chooses the HTTP verb for every request this command builds.
		return upload==null?builder.GET():builder.POST(upload);
	}
}
