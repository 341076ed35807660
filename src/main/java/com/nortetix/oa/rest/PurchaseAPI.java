/*
 * Retrofit service for the purchase workflow: product categories and products, purchase orders
 * with counts and budgets, approval, per-item detail, stock levels and out-stock logs, receiving a
 * package into stock, issuing stock out, photos per sub-order, and after-sale service requests.
 * Every method is asynchronous and hands its result to a Callback. Calls that change data report
 * through an OpResult, except inStock, whose Callback takes an InStockResult. Of the POSTs, three
 * are form-encoded, three are multipart, and outStock sends a whole object as the body.
 */
package com.nortetix.oa.rest;

import com.nortetix.oa.dto.InStockResult;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.OrderCountDTO;
import com.nortetix.oa.dto.OutStockItemDTO;
import com.nortetix.oa.dto.PurchaseDetailDTO;
import com.nortetix.oa.model.InStockPhoto;
import com.nortetix.oa.model.OutStockItem;
import com.nortetix.oa.model.PackageItem;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.model.ProductCategory;
import com.nortetix.oa.model.PurchaseBudget;
import com.nortetix.oa.model.PurchaseOrder;
import com.nortetix.oa.model.PurchaseOrderItem;
import com.nortetix.oa.model.Stock;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * productsByCategory and productsByProductIds call the same ProductsByCategory path, one with c
 * and key, the other with ids. addPurchase, checkPurchaseOrder and inStock send productIds,
 * itemIds, amounts and quantities each as a single String. If these hold several entries, the
 * caller joins them itself and keeps paired Strings in the same position order. The RestAdapter's
 * converter turns outStock's OutStockItemDTO into the request body. fieldStocks sends onlyLeft as
 * the text true or false, and queryBudget takes year and month as separate ints.
 */
public interface PurchaseAPI
{
	//产品类别
	@GET("/Purchase/ProductCategories")
	void categories(Callback<ArrayList<ProductCategory>> callback);
	
	//产品列表
	@GET("/Purchase/ProductsByCategory")
	void productsByCategory(@Query("c") int categoryId, @Query("key") String keyword, Callback<ArrayList<Product>> callback);
	
	//产品列表
	@GET("/Purchase/ProductsByCategory")
	void productsByProductIds(@Query("ids") String productIds, Callback<ArrayList<Product>> callback);

	//申请单列表
	@GET("/Purchase/MyPurchase")
	void purchaseOrderList(@Query("userId") int userId, @Query("queryType") int queryType, Callback<ArrayList<PurchaseOrder>> callback);
	
	//预算
	@GET("/Purchase/QueryBudget")
	void queryBudget(@Query("userId") int userId, @Query("year") int year, @Query("month")int month, Callback<PurchaseBudget> callback);
	
	//预算
	@GET("/Purchase/QueryBudgetByPurchaseID")
	void queryBudgetByPurchaseID(@Query("id") int purchaseID, Callback<PurchaseBudget> callback);

	//申请接口
	@FormUrlEncoded
	@POST("/Purchase/AddPurchase")
	void addPurchase(@Field("user") int userId, @Field("productIds") String productIds,
	                 @Field("amounts") String amounts, @Field("remarks") String remarks, Callback<OpResult> callback);
	
	//待签核
	@GET("/Purchase/MyCheckingPurchase")
	void checkingPurchaseOrderList(@Query("userId") int userId,@Query("status") int status, Callback<ArrayList<PurchaseOrder>> callback);

	//签批操作
	@FormUrlEncoded
	@POST("/Purchase/CheckingProcess")
	void checkPurchaseOrder(@Field("userId") int userId,
	                        @Field("purchaseId") int purchaseId,
	                        @Field("checkingStatus") int checkingStatus,
	                        @Field("itemIds") String itemIds,
	                        @Field("amounts") String amounts,
	                        @Field("remark") String remark,
	                        @Field("opLog") String opLog,
	                        Callback<OpResult> callback);
	
	//详情
	@GET("/Purchase/PurchaseDetail")
	void purchaseDetail(@Query("id") int purchaseId, Callback<PurchaseDetailDTO> callback);
	
	//子单详情
	@GET("/Purchase/PurchaseOrderItemOutStockDetail")
	void purchaseItem(@Query("id") int itemId, Callback<PurchaseOrderItem> callback);
	
	//删除申请单
	@GET("/Purchase/DeletePurchase")
	void deletePurchase(@Query("id") int purchaseId, Callback<OpResult> callback);

	//数量统计
	@GET("/Purchase/GetPurchaseCountByUser")
	void purchaseOrderCount(@Query("userId") int userId, Callback<OrderCountDTO> callback);

	//库存列表
	@GET("/Purchase/FieldStocks")
	void fieldStocks(@Query("user") int userId, @Query("onlyLeft") boolean onlyLeft, Callback<ArrayList<Stock>> callback);
	
	//出库列表
	@GET("/Purchase/OutStockLog")
	void queryOutStockLogByPurchaseID(@Query("id") int purchaseId, Callback<ArrayList<OutStockItem>> callback);

	//包裹物品列表
	@GET("/Purchase/PackageItems")
	void packageItems(@Query("p") int packageId, Callback<ArrayList<PackageItem>> callback);

	//入库接口
	@Multipart
	@POST("/Purchase/InStock")
	void inStock(@Part("package") int packageId, @Part("itemIds") String itemIds,
	             @Part("quantities") String quantities, Callback<InStockResult> callback);

	//提交图片
	@Multipart
	@POST("/Purchase/UploadPhoto")
	void uploadFile(@Part("subOrderId") int subOrderId, @Part("photo") TypedFile photo, Callback<OpResult> callback);

	//照片列表
	@GET("/Purchase/OrderPhotoList")
	void photoList(@Query("subOrderId") int subOrderId, Callback<ArrayList<InStockPhoto>> callback);

	//删除图片
	@FormUrlEncoded
	@POST("/Purchase/DeletePhoto")
	void deletePhoto(@Field("id") int id, Callback<OpResult> callback);

	//提交出库
	@POST("/Purchase/OutStock")
	void outStock(@Body OutStockItemDTO item, Callback<OpResult> callback);
	
	//售后服务
	@Multipart
	@POST("/Purchase/AddItemService")
	void addService(@Part("itemId") int itemId, @Part("remark") String remark,
	                @Part("type") String type, @Part("file") TypedFile photo, Callback<OpResult> callback);
}
