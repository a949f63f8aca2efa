// Stand-in for the news feed (GET /apps/android/2015_01_12/news/?lt=<ts>). On each request it
// reads the items of news.json in the data folder (a JSON array of {id, title, url}) and answers
// {"NewsCount": n, "NewsItems": [...]}, the format NewsParser reads. The lt parameter is ignored:
// the app merges items by id, so all items are sent every time.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class NewsStub implements HttpHandler {
    private final Path dataDir;

    public NewsStub(Path dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonArray items = JsonParser.parseString(Files.readString(dataDir.resolve("news.json"))).getAsJsonArray();
        JsonObject reply = new JsonObject();
        reply.addProperty("NewsCount", items.size());
        reply.add("NewsItems", items);

        StubServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
