// Stand-in for the sync API (/sync-api/20200430/?action=...&time=...&token=...). It keeps
// accounts and per-account watchlists in memory for the life of the process, does the eight
// actions the app posts and answers in the reply format SyncParser reads. Tokens and time are
// not checked (the key in the code is a placeholder); the URL token is echoed in every reply.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SyncStub implements HttpHandler {
    private static final String PASSWORD_RULE = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[A-Za-z\\d]{8,32}$";
    private static final String EMAIL_RULE = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";

    // the fields of type boolean in SyncWatchlistItem: the app sends them as 1/0, reads only true/false
    private static final List<String> BOOLEAN_FIELDS = Arrays.asList("hasPrice", "hasShipping", "isOfferAvailable",
            "hasAmazonPrice", "hasAmazonShipping", "amazonPriceIsEligibleForPrime", "amazonPriceIsEligibleForSuperSaverShipping",
            "hasAmazonMarketplacePrice", "hasAmazonMarketplaceShipping", "amazonMarketplacePriceIsEligibleForPrime",
            "amazonMarketplacePriceIsEligibleForSuperSaverShipping", "hasAmazonListPrice", "hasAmazonLowestNewPrice",
            "hasAmazonLowestNewShipping", "hasAmazonLowestUsedPrice", "hasEbayAuctionPrice", "hasEbayBuyItNowPrice",
            "isEbayBestOfferEnabled", "hasEbayDateEnd", "isEbayReturnAccepted", "isEbayPlusAvailable",
            "isCollectionFromStoreAvailable", "hasVoucherCode");

    private static class Account {
        String password;
        // keyed by lower-case uniqueId
        Map<String, JsonObject> items = new HashMap<>();
        Map<String, Long> removedAt = new HashMap<>();
    }

    // keyed by lower-case email
    private final Map<String, Account> accounts = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        String action = query.getOrDefault("action", "");
        String token = query.getOrDefault("token", "");

        JsonObject reply = new JsonObject();
        JsonObject params = new JsonObject();
        params.addProperty("token", token);
        reply.add("arrParams", params);
        Object result;
        try {
            JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            result = _doAction(action, body);
        } catch (Exception e) {
            result = Boolean.TRUE;
        }
        if (result instanceof JsonElement) {
            reply.addProperty("errorCode", false);
            reply.add("apiResult", (JsonElement) result);
        } else if (result instanceof String) {
            reply.addProperty("errorCode", (String) result);
        } else {
            reply.addProperty("errorCode", true);
        }

        StubServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    // Returns the apiResult (a JsonElement), an error string, or TRUE for an unknown action.
    private Object _doAction(String action, JsonObject body) {
        String email = _string(body, "signinEmail");
        String password = _string(body, "signinPassword");
        String key = email.toLowerCase();
        Account account = accounts.get(key);
        JsonPrimitive ok = new JsonPrimitive(true);

        switch (action) {
            case "create-account":
                if (!email.matches(EMAIL_RULE)) return "api-result-email-not-valid";
                if (!password.matches(PASSWORD_RULE)) return "api-result-password-format-not-valid";
                if (account != null) return "api-result-account-already-available";
                account = new Account();
                account.password = password;
                accounts.put(key, account);
                return ok;
            case "reset-password":
                if (account == null) return "api-result-account-not-available";
                account.password = "Pw1" + UUID.randomUUID().toString().replace("-", "").substring(0, 9);
                System.out.println("SyncStub: reset-password for " + email + ", new password: " + account.password);
                return ok;
            case "close-account":
                if (account == null) return "api-result-account-not-available";
                accounts.remove(key);
                return ok;
            case "login":
            case "change-password":
            case "remove-watchlist":
            case "check-watchlist":
            case "update-watchlist":
                break;
            default:
                return Boolean.TRUE;
        }

        if (account == null) return "api-result-account-not-available";
        if (!account.password.equals(password)) return "api-result-credentials-not-valid";
        long now = System.currentTimeMillis() / 1000;

        switch (action) {
            case "change-password":
                String newPassword = _string(body, "newPassword");
                if (!newPassword.matches(PASSWORD_RULE)) return "api-result-password-format-not-valid";
                account.password = newPassword;
                return ok;
            case "remove-watchlist":
                for (JsonElement e : _array(body, "arrRemoveItems")) {
                    String id = _string(e.getAsJsonObject(), "uniqueId").toLowerCase();
                    if (id.isEmpty()) continue;
                    account.items.remove(id);
                    account.removedAt.put(id, now);
                }
                return ok;
            case "update-watchlist":
                for (JsonElement e : _array(body, "arrUpdateItems")) {
                    JsonObject item = new JsonObject();
                    for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                        JsonElement value = entry.getValue();
                        if (value.isJsonNull()) continue;
                        if (BOOLEAN_FIELDS.contains(entry.getKey()) && value.getAsJsonPrimitive().isNumber()) {
                            value = new JsonPrimitive(value.getAsInt() != 0);
                        }
                        item.add(entry.getKey(), value);
                    }
                    String id = _string(item, "uniqueId").toLowerCase();
                    if (id.isEmpty()) continue;
                    account.items.put(id, item);
                    account.removedAt.remove(id);
                }
                return ok;
            case "check-watchlist":
                JsonArray toUpdate = new JsonArray();
                JsonArray toRemove = new JsonArray();
                JsonArray toGetDetails = new JsonArray();
                Set<String> checked = new HashSet<>();
                for (JsonElement e : _array(body, "arrCheckItems")) {
                    JsonObject check = e.getAsJsonObject();
                    String id = _string(check, "uniqueId");
                    checked.add(id.toLowerCase());
                    JsonObject stored = account.items.get(id.toLowerCase());
                    long timestamp = check.has("timestampLastUpdate") ? check.get("timestampLastUpdate").getAsLong() : 0;
                    JsonObject idOnly = new JsonObject();
                    idOnly.addProperty("uniqueId", id);
                    if (stored == null) {
                        Long removed = account.removedAt.get(id.toLowerCase());
                        if (removed != null && removed >= timestamp) toRemove.add(idOnly);
                        else toGetDetails.add(idOnly);
                    } else if (_string(stored, "hashSync").equals(_string(check, "hashSync"))) {
                        continue;
                    } else if (timestamp > _timestamp(stored)) {
                        toGetDetails.add(idOnly);
                    } else {
                        toUpdate.add(stored);
                    }
                }
                for (Map.Entry<String, JsonObject> entry : account.items.entrySet()) {
                    if (!checked.contains(entry.getKey())) toUpdate.add(entry.getValue());
                }
                if (toUpdate.size() == 0 && toRemove.size() == 0 && toGetDetails.size() == 0) return ok;
                JsonObject result = new JsonObject();
                result.add("arrItemsToUpdateInApp", toUpdate);
                result.add("arrItemsToRemoveInApp", toRemove);
                result.add("arrItemsToGetMoreDetailsFromApp", toGetDetails);
                if (toGetDetails.size() > 0) result.addProperty("keySyncLock", UUID.randomUUID().toString());
                return result;
            default:
                return ok;
        }
    }

    private static long _timestamp(JsonObject item) {
        long timestamp = 0;
        for (String name : new String[] { "foundTimestamp", "addedToWatchlistTimestamp", "lastUpdateTimestamp" }) {
            if (item.has(name)) timestamp = Math.max(timestamp, item.get(name).getAsLong());
        }
        return timestamp;
    }

    private static String _string(JsonObject obj, String name) {
        JsonElement value = obj.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray _array(JsonObject obj, String name) {
        return obj.has(name) ? obj.getAsJsonArray(name) : new JsonArray();
    }
}
