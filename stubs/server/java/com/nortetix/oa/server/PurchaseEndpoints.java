/*
 * Part of the stand-in office server (see OfficeServer): the purchase endpoints (rest/PurchaseAPI).
 * An order posted from the cart waits for its approval chain (data.approve("purchase", ...)); once
 * it is approved the supplier ships it as one package (added to data.packages, QR "a,<PackageID>,b"),
 * which the field receives into stock (a sub-order with photos) and issues to its staff.
 * A field keeps one stock row per order item, so a StockID is the ItemID of the item it holds.
 */
package com.nortetix.oa.server;

import com.nortetix.oa.dto.InStockResult;
import com.nortetix.oa.dto.OpResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

class PurchaseEndpoints {

    /** The app's PurchaseOrder; StatusCode and Status follow the order's approval. */
    static class Order {
        int PurchaseID;
        int StatusCode;
        String User;
        String Status;
        String InStockStatus = "";
        String CreateDate;
        String Field;
        float Amount;
        transient int owner;
        transient int fieldId;
        transient List<Item> items = new ArrayList<>();
        transient List<Service> services = new ArrayList<>();
        transient List<SubOrder> subOrders = new ArrayList<>();
    }

    /** The app's PurchaseOrderItem ("Quality" is the quantity). */
    static class Item {
        Map<String, Object> Product;
        int ItemID;
        int Quality;
        String Remark;
        double OutQuantity;
        List<OutStock> OutStockItems = new ArrayList<>();
        transient Order order;
        transient double received;
    }

    /** The app's OutStockItem. */
    static class OutStock {
        int ID;
        double Quantity;
        String Post;
        String User;
        String CreatedDate;
        String ProductName;
    }

    /** The app's PurchaseItemService. */
    static class Service {
        String ProductName;
        String Remark;
        String ServiceType;
        String CreateTime;
        int Status;
        transient String photo;
    }

    /** The app's Stock. */
    static class Stock {
        int StockID;
        Map<String, Object> Product;
        double Quantity;
        String CreateTime;
        transient Item item;
    }

    /** The app's InStockPhoto. */
    static class Photo {
        int PicID;
        int PurchaseSubOrderID;
        String FileUrl;
    }

    /** One receipt of a package into stock. */
    static class SubOrder {
        int id;
        int packageId;
        Order order;
        List<Photo> photos = new ArrayList<>();
    }

    /** The app's OutStockItemDTO, the body of /Purchase/OutStock. */
    static class OutStockBody {
        int ItemID;
        int UserID;
        String Post;
        float Quantity;
        int StockID;
    }

    static void register(OfficeServer server) {
        Data data = server.data;
        List<Order> orders = new ArrayList<>();
        Map<Integer, Stock> stocks = new HashMap<>();
        Map<Integer, SubOrder> subOrders = new HashMap<>();
        Map<Data.Step, String> logs = new IdentityHashMap<>();

        server.route("/Purchase/ProductCategories", r -> data.categories);

        server.route("/Purchase/ProductsByCategory", r -> {
            List<Map<String, Object>> found = new ArrayList<>();
            String ids = r.s("ids");
            String key = r.s("key") == null ? "" : r.s("key").toLowerCase();
            for (Map<String, Object> p : data.products) {
                boolean match = ids != null
                        ? Arrays.asList(ids.split(",")).contains(String.valueOf(num(p, "ProductID")))
                        : (r.i("c") == 0 || r.i("c") == num(p, "CategoryID"))
                        && (p.get("Name") + " " + p.get("Spec")).toLowerCase().contains(key);
                if (match) found.add(p);
            }
            return found;
        });

        server.route("/Purchase/AddPurchase", r -> {
            Data.Account user = data.user(r.i("user"));
            String[] ids = split(r.s("productIds"));
            String[] amounts = split(r.s("amounts"));
            String[] remarks = r.s("remarks") == null ? new String[0] : r.s("remarks").split(",", -1);
            if (user == null) return new OpResult(false, "Unknown user");
            if (ids.length == 0 || ids.length != amounts.length || ids.length != remarks.length) {
                return new OpResult(false, "The request has no items");
            }
            Order order = new Order();
            for (int i = 0; i < ids.length; i++) {
                Map<String, Object> product = product(data, Integer.parseInt(ids[i].trim()));
                int quantity = Integer.parseInt(amounts[i].trim());
                if (product == null) return new OpResult(false, "Unknown product " + ids[i]);
                if (quantity <= 0) return new OpResult(false, "Quantity must be more than 0: " + product.get("Name"));
                Item item = new Item();
                item.Product = product;
                item.ItemID = data.nextId("purchaseItem");
                item.Quality = quantity;
                item.Remark = remarks[i];
                item.order = order;
                order.items.add(item);
            }
            order.PurchaseID = data.nextId("purchase");
            order.owner = user.UserID;
            order.User = user.Name;
            order.fieldId = user.FieldID;
            Data.Site field = data.field(user.FieldID);
            order.Field = field == null ? "" : field.Name;
            order.CreateDate = Data.now("yyyy-MM-dd HH:mm");
            order.Amount = amount(order);
            orders.add(order);
            if (data.approve("purchase", order.PurchaseID, order.owner).Status == 9) ship(data, order);
            return new OpResult(true, "Purchase request " + order.PurchaseID + " submitted");
        });

        server.route("/Purchase/MyPurchase", r -> {
            List<Order> mine = new ArrayList<>();
            for (Order o : orders) {
                if (o.owner == r.i("userId") && Data.inPeriod(o.CreateDate, r.i("queryType"))) mine.add(0, show(data, o));
            }
            return mine;
        });

        server.route("/Purchase/MyCheckingPurchase", r -> {
            List<Order> checking = new ArrayList<>();
            int user = r.i("userId");
            for (Order o : orders) {
                Data.Approval a = data.approval("purchase", o.PurchaseID);
                if (r.i("status") == 0 ? a.waitsFor(user) : a.checkedBy(user)) checking.add(0, show(data, o));
            }
            return checking;
        });

        server.route("/Purchase/PurchaseDetail", r -> {
            Order o = order(orders, r.i("id"));
            Map<String, Object> detail = new HashMap<>();
            List<Map<String, Object>> steps = new ArrayList<>();
            List<Integer> subs = new ArrayList<>();
            if (o != null) {
                for (Data.Step s : data.approval("purchase", o.PurchaseID).Steps) {
                    Map<String, Object> step = new HashMap<>();
                    step.put("UserName", data.userName(s.Checker));
                    step.put("StepName", s.StepName);
                    step.put("StatusNumber", s.StatusNumber);
                    step.put("Status", stepText(s.StatusNumber));
                    step.put("CheckDate", s.CheckDate == null ? "" : s.CheckDate);
                    step.put("Remark", s.Remark == null ? "" : s.Remark);
                    step.put("Log", logs.getOrDefault(s, ""));
                    steps.add(step);
                }
                for (SubOrder s : o.subOrders) subs.add(s.id);
            }
            detail.put("Items", o == null ? new ArrayList<>() : o.items);
            detail.put("Services", o == null ? new ArrayList<>() : o.services);
            detail.put("Steps", steps);
            detail.put("ArrSubOrderID", subs);
            return detail;
        });

        server.route("/Purchase/CheckingProcess", r -> {
            Order o = order(orders, r.i("purchaseId"));
            if (o == null) return new OpResult(false, "This purchase request no longer exists");
            Data.Approval approval = data.approval("purchase", o.PurchaseID);
            Data.Step step = approval.current();
            int result = r.i("checkingStatus");
            String[] ids = split(r.s("itemIds"));
            String[] amounts = split(r.s("amounts"));
            if (result == 1 && (ids.length == 0 || ids.length != amounts.length)) {
                return new OpResult(false, "The order has no items left");
            }
            if (!approval.check(r.i("userId"), result, r.s("remark"))) {
                return new OpResult(false, "This order is not waiting for your check");
            }
            logs.put(step, r.s("opLog") == null ? "" : r.s("opLog"));
            if (result == 1) {
                List<Item> kept = new ArrayList<>();
                for (Item item : o.items) {
                    int at = Arrays.asList(ids).indexOf(String.valueOf(item.ItemID));
                    if (at < 0) continue;
                    item.Quality = Integer.parseInt(amounts[at].trim());
                    kept.add(item);
                }
                o.items = kept;
                o.Amount = amount(o);
                if (approval.Status == 9) ship(data, o);
            }
            return new OpResult(true, "Purchase request " + o.PurchaseID + " " + statusText(approval.Status).toLowerCase());
        });

        server.route("/Purchase/QueryBudget", r -> {
            Data.Account user = data.user(r.i("userId"));
            return budget(data, orders, user == null ? 0 : user.FieldID, r.i("year"), r.i("month"));
        });

        server.route("/Purchase/QueryBudgetByPurchaseID", r -> {
            Order o = order(orders, r.i("id"));
            if (o == null) return budget(data, orders, 0, 0, 0);
            return budget(data, orders, o.fieldId, Integer.parseInt(o.CreateDate.substring(0, 4)),
                    Integer.parseInt(o.CreateDate.substring(5, 7)));
        });

        server.route("/Purchase/DeletePurchase", r -> {
            Order o = order(orders, r.i("id"));
            if (o == null) return new OpResult(false, "This purchase request no longer exists");
            Data.Approval approval = data.approval("purchase", o.PurchaseID);
            if (approval.Status == 9) return new OpResult(false, "An approved purchase request cannot be deleted");
            orders.remove(o);
            data.approvals.remove(approval);
            return new OpResult(true, "Purchase request " + o.PurchaseID + " deleted");
        });

        server.route("/Purchase/PurchaseOrderItemOutStockDetail", r -> {
            for (Order o : orders) for (Item item : o.items) if (item.ItemID == r.i("id")) return item;
            return new Item();
        });

        server.route("/Purchase/FieldStocks", r -> {
            Data.Account user = data.user(r.i("user"));
            List<Stock> found = new ArrayList<>();
            for (Stock s : stocks.values()) {
                if (user != null && s.item.order.fieldId == user.FieldID && (!r.b("onlyLeft") || s.Quantity > 0)) found.add(s);
            }
            return found;
        });

        server.route("/Purchase/OutStockLog", r -> {
            Order o = order(orders, r.i("id"));
            List<OutStock> log = new ArrayList<>();
            if (o != null) for (Item item : o.items) log.addAll(item.OutStockItems);
            return log;
        });

        server.route("/Purchase/PackageItems", r -> {
            List<Map<String, Object>> items = new ArrayList<>();
            Map<String, Object> pack = pack(data, r.i("p"));
            Order o = pack == null ? null : order(orders, num(pack, "PurchaseID"));
            if (o == null) return items;
            for (Item item : o.items) {
                Object quantity = ((Map<?, ?>) pack.get("Items")).get(String.valueOf(item.ItemID));
                if (quantity == null) continue;
                Map<String, Object> packageItem = new HashMap<>();
                packageItem.put("ItemID", item.ItemID);
                packageItem.put("Product", item.Product);
                packageItem.put("Quantity", quantity);
                items.add(packageItem);
            }
            return items;
        });

        server.route("/Purchase/InStock", r -> {
            Map<String, Object> pack = pack(data, r.i("package"));
            Order o = pack == null ? null : order(orders, num(pack, "PurchaseID"));
            String[] ids = split(r.s("itemIds"));
            String[] quantities = split(r.s("quantities"));
            if (o == null) return new InStockResult(false, "Unknown package", 0);
            if (Boolean.TRUE.equals(pack.get("Received"))) return new InStockResult(false, "This package has been received already", 0);
            if (ids.length == 0 || ids.length != quantities.length) return new InStockResult(false, "The package has no items", 0);
            for (int i = 0; i < ids.length; i++) {
                int itemId = Integer.parseInt(ids[i].trim());
                Item item = null;
                for (Item it : o.items) if (it.ItemID == itemId) item = it;
                if (item == null) continue;
                double quantity = Double.parseDouble(quantities[i].trim());
                Stock stock = stocks.computeIfAbsent(itemId, id -> new Stock());
                stock.StockID = itemId;
                stock.Product = item.Product;
                stock.item = item;
                stock.Quantity += quantity;
                stock.CreateTime = Data.now("yyyy-MM-dd HH:mm");
                item.received += quantity;
            }
            pack.put("Received", true);
            SubOrder sub = new SubOrder();
            sub.id = data.nextId("subOrder");
            sub.packageId = num(pack, "PackageID");
            sub.order = o;
            subOrders.put(sub.id, sub);
            o.subOrders.add(sub);
            boolean full = true;
            for (Item item : o.items) full &= item.received >= item.Quality;
            o.InStockStatus = full ? "Fully in stock" : "Partly in stock";
            return new InStockResult(true, "Package " + sub.packageId + " received into stock", sub.id);
        });

        server.route("/Purchase/UploadPhoto", r -> {
            SubOrder sub = subOrders.get(r.i("subOrderId"));
            String path = server.keep("purchase", r.file("photo"));
            if (sub == null) return new OpResult(false, "Unknown receipt");
            if (path == null) return new OpResult(false, "No photo was sent");
            Photo photo = new Photo();
            photo.PicID = data.nextId("inStockPhoto");
            photo.PurchaseSubOrderID = sub.id;
            photo.FileUrl = path;
            sub.photos.add(photo);
            return new OpResult(true, "Photo uploaded");
        });

        server.route("/Purchase/OrderPhotoList", r -> {
            SubOrder sub = subOrders.get(r.i("subOrderId"));
            return sub == null ? new ArrayList<>() : sub.photos;
        });

        server.route("/Purchase/DeletePhoto", r -> {
            for (SubOrder sub : subOrders.values()) {
                if (sub.photos.removeIf(p -> p.PicID == r.i("id"))) return new OpResult(true, "Photo deleted");
            }
            return new OpResult(false, "No such photo");
        });

        server.route("/Purchase/OutStock", r -> {
            OutStockBody body = r.body(OutStockBody.class);
            Stock stock = body == null ? null : stocks.get(body.StockID);
            if (stock == null || stock.item.ItemID != body.ItemID) return new OpResult(false, "Nothing of this item is in stock yet");
            if (data.user(body.UserID) == null) return new OpResult(false, "Unknown receiver");
            if (body.Quantity <= 0) return new OpResult(false, "Quantity must be more than 0");
            if (body.Quantity > stock.Quantity) return new OpResult(false, "Only " + stock.Quantity + " left in stock");
            OutStock out = new OutStock();
            out.ID = data.nextId("outStock");
            out.Quantity = body.Quantity;
            out.Post = body.Post;
            out.User = data.userName(body.UserID);
            out.CreatedDate = Data.now("yyyy-MM-dd HH:mm");
            out.ProductName = String.valueOf(stock.Product.get("Name"));
            stock.item.OutStockItems.add(out);
            stock.item.OutQuantity += body.Quantity;
            stock.Quantity -= body.Quantity;
            return new OpResult(true, out.Quantity + " " + stock.Product.get("Unit") + " issued to " + out.User);
        });

        server.route("/Purchase/AddItemService", r -> {
            Item item = null;
            for (Order o : orders) for (Item it : o.items) if (it.ItemID == r.i("itemId")) item = it;
            if (item == null) return new OpResult(false, "Unknown item");
            Service service = new Service();
            service.ProductName = String.valueOf(item.Product.get("Name"));
            service.Remark = r.s("remark");
            service.ServiceType = r.s("type");
            service.CreateTime = Data.now("yyyy-MM-dd HH:mm");
            service.photo = server.keep("purchase", r.file("file"));
            item.order.services.add(service);
            return new OpResult(true, "Service request recorded");
        });
    }

    /** The supplier ships an approved order as one package holding all its items. */
    private static void ship(Data data, Order o) {
        Map<String, Object> pack = new HashMap<>();
        Map<String, Object> quantities = new HashMap<>();
        for (Item item : o.items) quantities.put(String.valueOf(item.ItemID), (double) item.Quality);
        pack.put("PackageID", data.nextId("package"));
        pack.put("PurchaseID", o.PurchaseID);
        pack.put("Items", quantities);
        pack.put("Received", false);
        data.packages.add(pack);
    }

    private static Order show(Data data, Order o) {
        o.StatusCode = data.approval("purchase", o.PurchaseID).Status;
        o.Status = statusText(o.StatusCode);
        return o;
    }

    private static String statusText(int status) {
        return status == 9 ? "Approved" : status == -1 ? "Rejected" : status == 2 ? "In review" : "Submitted";
    }

    private static String stepText(int statusNumber) {
        return statusNumber == 9 ? "Approved" : statusNumber == -1 ? "Rejected" : statusNumber == 1 ? "Waiting" : "";
    }

    private static Map<String, Object> budget(Data data, List<Order> orders, int fieldId, int year, int month) {
        Data.Site field = data.field(fieldId);
        String period = String.format("%04d-%02d", year, month);
        double used = 0;
        for (Order o : orders) {
            if (o.fieldId == fieldId && o.CreateDate.startsWith(period)
                    && data.approval("purchase", o.PurchaseID).Status != -1) used += o.Amount;
        }
        Map<String, Object> budget = new HashMap<>();
        budget.put("Budget", field == null ? 0 : field.Budget);
        budget.put("UsedBudget", Math.round(used * 100) / 100.0);
        budget.put("Year", year);
        budget.put("Month", month);
        return budget;
    }

    private static float amount(Order o) {
        double sum = 0;
        for (Item item : o.items) sum += item.Quality * ((Number) item.Product.get("Price")).doubleValue();
        return (float) sum;
    }

    private static Order order(List<Order> orders, int id) {
        for (Order o : orders) if (o.PurchaseID == id) return o;
        return null;
    }

    private static Map<String, Object> product(Data data, int id) {
        for (Map<String, Object> p : data.products) if (num(p, "ProductID") == id) return p;
        return null;
    }

    private static Map<String, Object> pack(Data data, int id) {
        for (Map<String, Object> p : data.packages) if (num(p, "PackageID") == id) return p;
        return null;
    }

    private static int num(Map<String, Object> map, String key) {
        Object v = map.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    /** A comma-joined list; empty pieces (the InStock lists end with a comma) are dropped. */
    private static String[] split(String list) {
        if (list == null || list.trim().isEmpty()) return new String[0];
        return Arrays.stream(list.split(",")).filter(s -> !s.trim().isEmpty()).toArray(String[]::new);
    }
}
