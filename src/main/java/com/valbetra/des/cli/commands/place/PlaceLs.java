/*
 * Lists a place's content, or falls back to PlaceList's group-place table when no argument is
 * given. The placeId:path argument is split by RepoUtil, and the alias "personal" is rewritten to
 * the "|personal|" repository id. list() fetches one folder from the public repository content
 * endpoint and renders one table with folders first, then files. With --recursive it prints each
 * folder's path as a heading and then calls itself for every subfolder after writing the current
 * table, so output is depth-first.
 */
package com.valbetra.des.cli.commands.place;

import com.valbetra.des.cli.ColumnRenderer;
import com.valbetra.des.cli.RepoUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import picocli.CommandLine;

/**
 * 
 * Place ls command
 *
 */
@CommandLine.Command(
		name = "ls",
		description = "list the content of a place")
public class PlaceLs extends PlaceList implements Callable<Integer>{

	@CommandLine.Option(names = {"-R", "--recursive"}, description = "list recursively")
	protected boolean recursive = false;
	
	@CommandLine.Parameters(index = "0", description = "Path to use in the format placeId:path (default path is /)", arity = "0..1")
	String placePath;
	
	@Override
	public Integer call() throws Exception {
		if(placePath==null) {
			// No argument reuses PlaceList.call(), which is why this class extends PlaceList
			// rather than BaseCommand directly.
			return super.call();
		}
		placePath = placePath.trim();
		String repositoryId = RepoUtil.getRepositoryId(placePath);
		String path = RepoUtil.getPath(placePath);
		// This runs before the null check, and equals on a literal tolerates a null repositoryId.
		if("personal".equals(repositoryId)) {
			repositoryId="|personal|";
		}
		if(repositoryId==null) {
			System.err.println("Invalid path. It needs to be in the format placeId:path where placeid is either a GUID (shared place) or an email address (personal place)");
			return 0;
		}
		list(repositoryId, path, recursive);
		return 0;
	}
	
	/**
	 * Each call issues one request for one folder, so a recursive listing costs one request per
	 * folder reached. A null path omits the path parameter and is printed as "/".
	 */
	public void list(String repositoryId, String path, boolean recursive) throws Exception{
		if(recursive) {
			System.out.println(path!=null?path:"/");
		}
		String url = "/publicapi/repositorycontent?repository="+URLEncoder.encode(repositoryId, StandardCharsets.UTF_8);		
		if(path!=null) {
			url+="&path="+URLEncoder.encode(path, StandardCharsets.UTF_8);
		}
		JSONObject content = executeJSONObjectRequest(url);
		ColumnRenderer data = new ColumnRenderer();
		// The first added row serves as the header line for the four columns.
		data.add("Name", "Updated", "Updater", "Model Id");
		if(content.has("data")) {
			JSONArray jsonArray = content.getJSONArray("data");
			jsonArray.forEach(f->{
				if(f instanceof JSONObject) {
					JSONObject entry = (JSONObject) f;
					if(entry.has("folder")) {
						JSONObject folder = entry.getJSONObject("folder");
						// Folders have no update time or updater, so those cells are null, and the
						// folder path fills the Model Id column.
						data.add(folder.getString("name"), null, null, folder.getString("path"));
					}
				}
			});
			// Two passes over the same array put every folder row ahead of every file row,
			// whatever order the server returns.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			jsonArray.forEach(f->{
				if(f instanceof JSONObject) {
					JSONObject entry = (JSONObject) f;
					if(entry.has("file")) {
						JSONObject file = entry.getJSONObject("file");
						String mimetype = file.getString("mimetype");
						mimetype = RepoUtil.getXMLMimetype(mimetype);
						// The file's "updated" value must parse as an ISO-8601 instant. It is
						// shown in the machine's default zone with second precision. The displayed
						// name gets the extension that RepoUtil derives from the normalized
						// mimetype.
						data.add(file.getString("name")+RepoUtil.getExtensionForMimeType(mimetype), 
								formatter.format(Instant.parse(file.getString("updated")).atZone(ZoneId.systemDefault())), 
								file.getString("updater"),  file.getString("id"));
					}
				}
			});
		}
		data.write(System.out);
		// Recursion happens only after this table is written, so a folder's listing always appears
		// before those of its subfolders, each preceded by a blank line.
		if(recursive && content.has("data")) {
			JSONArray jsonArray = content.getJSONArray("data");
			jsonArray.forEach(f->{
				if(f instanceof JSONObject) {
					JSONObject entry = (JSONObject) f;
					if(entry.has("folder")) {
						JSONObject folder = entry.getJSONObject("folder");
						// A failure in one subfolder is swallowed, so the remaining siblings are
						// still listed.
						try {
							System.out.println();
							list(repositoryId, folder.getString("path"), recursive);
						} catch (Exception e1) {
							// do nothing
						}
					}
				}
			});
		}
	}
}
