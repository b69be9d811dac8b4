// Stand-in for the workbench's search and file services: a small HTTP server on loopback that
// searches the files of a workspace folder, one sub-folder per project, and reads their lines.
package com.ez.eclient.service.rsrv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;

public class SearchServer
{
   /**
    * File type codes by extension, as the search view's file types name them; other files are
    * external (code 0, not a file type).
    */
   private static final Map<String, Integer> TYPE_CODES = Map.of("cbl", 1, "cob", 1, "cpy", 2, "bms", 3, "jcl", 5, "pli", 17, "nat", 19,
      "asm", 49);

   private final Path workspace;
   private final HttpServer server;

   private SearchServer(Path workspace) throws IOException
   {
      this.workspace = workspace;
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/search", exchange -> reply(exchange, search(exchange)));
      server.createContext("/lines", exchange -> reply(exchange, lines(exchange)));
      server.start();
   }

   /**
    * Starts a server on a free loopback port over the given workspace folder.
    */
   public static SearchServer start(Path workspace) throws IOException
   {
      return new SearchServer(workspace);
   }

   public String getSearchEndpoint()
   {
      return url("/search");
   }

   public String getLinesEndpoint()
   {
      return url("/lines");
   }

   public void stop()
   {
      server.stop(0);
   }

   private String url(String path)
   {
      InetSocketAddress address = server.getAddress();
      return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
   }

   private static class Reply
   {
      final int code;
      final JsonObject body;

      Reply(int code, JsonObject body)
      {
         this.code = code;
         this.body = body;
      }
   }

   private static Reply error(int code, String message)
   {
      return new Reply(code, Json.createObjectBuilder().add("items", Json.createArrayBuilder().add(Json.createObjectBuilder().add("error", message))).build());
   }

   private Reply search(HttpExchange exchange) throws IOException
   {
      Map<String, List<String>> params = params(exchange.getRequestURI().getRawQuery());
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      JsonObject request = body.isBlank() ? JsonValue.EMPTY_JSON_OBJECT : Json.createReader(new StringReader(body)).readObject();
      String project = first(params, "pn");
      String content = first(params, "cq");
      boolean inComments = Boolean.parseBoolean(first(params, "ic"));
      Pattern contentPattern;
      Pattern filePattern;
      try {
         int flags = Boolean.parseBoolean(first(params, "is")) ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
         contentPattern = Pattern.compile(Boolean.parseBoolean(first(params, "ir")) ? content : Pattern.quote(content), flags);
         filePattern = first(params, "fq").isEmpty() ? null : Pattern.compile(first(params, "fq"), Pattern.CASE_INSENSITIVE);
      }
      catch (PatternSyntaxException e) {
         return error(400, e.getDescription() + ": " + e.getPattern());
      }
      Set<String> previous = Boolean.parseBoolean(first(params, "ip")) && request.containsKey("pp") ? strings(request.getJsonArray("pp")) : null;
      Set<String> enabledTypes = request.containsKey("ef") ? strings(request.getJsonArray("ef")) : null;

      Path projectFolder = workspace.resolve(project);
      if (project.isEmpty() || !Files.isDirectory(projectFolder)) {
         return error(404, "unknown project " + project);
      }
      List<Path> files;
      try (Stream<Path> walk = Files.walk(projectFolder)) {
         files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
      }
      JsonArrayBuilder items = Json.createArrayBuilder();
      int fileCount = 0;
      int occurrences = 0;
      for (Path file : files) {
         String path = project + "\\" + projectFolder.relativize(file).toString().replace('/', '\\');
         String name = file.getFileName().toString();
         int code = TYPE_CODES.getOrDefault(name.substring(name.lastIndexOf('.') + 1).toLowerCase(), 0);
         boolean isFile = code != 0;
         if ((enabledTypes != null && !enabledTypes.contains(code + "," + isFile)) || (filePattern != null && !filePattern.matcher(name).find())
            || (previous != null && !previous.contains(path))) {
            continue;
         }
         JsonArrayBuilder offsets = Json.createArrayBuilder();
         int found = 0;
         String text = Files.readString(file, StandardCharsets.UTF_8);
         int lineStart = 0;
         for (String line : text.split("\n", -1)) {
            if (inComments || !isComment(code, line)) {
               Matcher m = contentPattern.matcher(line);
               while (m.find()) {
                  if (m.end() > m.start()) {
                     offsets.add(Json.createArrayBuilder().add(Json.createObjectBuilder().add("start", lineStart + m.start()).add("end", lineStart + m.end())));
                     found++;
                  }
               }
            }
            lineStart += line.length() + 1;
         }
         if (found > 0) {
            fileCount++;
            occurrences += found;
            items.add(Json.createObjectBuilder().add("id", fileCount).add("error", JsonValue.NULL).add("term", content)
               .add("path", Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8))).add("offsets", offsets)
               .add("dbType", Json.createObjectBuilder().add("id", code).add("fld", isFile)));
         }
      }
      if (fileCount == 0) {
         items.add(Json.createObjectBuilder().add("id", 0).add("error", "no.results").add("term", JsonValue.NULL).add("path", JsonValue.NULL));
      }
      return new Reply(200, Json.createObjectBuilder().add("qid", UUID.randomUUID().toString()).add("page", 0).add("next", -1).add("items", items)
         .add("summary", Json.createObjectBuilder().add("files", fileCount).add("occ", occurrences)).build());
   }

   /**
    * COBOL comment lines have '*' or '/' in column 7; JCL comment lines start with "//*".
    */
   private static boolean isComment(int typeCode, String line)
   {
      if (typeCode == 1 || typeCode == 2) {
         return line.length() > 6 && (line.charAt(6) == '*' || line.charAt(6) == '/');
      }
      return typeCode == 5 && line.startsWith("//*");
   }

   /**
    * The lines that hold the given start offsets, each with the column and the index of its
    * offsets, in line order.
    */
   private Reply lines(HttpExchange exchange) throws IOException
   {
      Map<String, List<String>> params = params(exchange.getRequestURI().getRawQuery());
      Path file = workspace.resolve(first(params, "f").replace('\\', '/'));
      if (!Files.isRegularFile(file)) {
         return new Reply(200, Json.createObjectBuilder().add("ok", false).build());
      }
      String[] lines = Files.readString(file, StandardCharsets.UTF_8).split("\n", -1);
      TreeMap<Integer, JsonArrayBuilder> offsetsInLine = new TreeMap<>();
      List<String> offsets = params.getOrDefault("o", List.of());
      for (int idx = 0; idx < offsets.size(); idx++) {
         int offset = Integer.parseInt(offsets.get(idx));
         int line = 0;
         while (line < lines.length - 1 && offset > lines[line].length()) {
            offset -= lines[line].length() + 1;
            line++;
         }
         offsetsInLine.computeIfAbsent(line, l -> Json.createArrayBuilder()).add(Json.createObjectBuilder().add("offset", offset).add("idx", idx));
      }
      JsonArrayBuilder data = Json.createArrayBuilder();
      offsetsInLine.forEach((line, oil) -> data.add(Json.createObjectBuilder().add("line", line)
         .add("text", Base64.getEncoder().encodeToString(lines[line].getBytes(StandardCharsets.UTF_8))).add("oil", oil)));
      return new Reply(200, Json.createObjectBuilder().add("ok", true).add("encoding", "UTF-8").add("data", data).build());
   }

   private static Map<String, List<String>> params(String rawQuery)
   {
      Map<String, List<String>> params = new HashMap<>();
      if (rawQuery != null) {
         for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
         }
      }
      return params;
   }

   private static String first(Map<String, List<String>> params, String name)
   {
      List<String> values = params.get(name);
      return values != null ? values.get(0) : "";
   }

   private static Set<String> strings(JsonArray array)
   {
      Set<String> strings = new HashSet<>();
      for (int i = 0; i < array.size(); i++) {
         strings.add(array.getString(i));
      }
      return strings;
   }

   private static void reply(HttpExchange exchange, Reply reply) throws IOException
   {
      byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
      exchange.sendResponseHeaders(reply.code, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }
}
