/*
 * Turns JSON responses about stores into entity objects and holds the full detail of one store.
 * JsonToStore and JsonToStoreService read the "items" array of a result into lists of summary
 * StoreInfo or ServiceInfo rows. JsonTostoreDetail fills one StoreDetailInfo from a single object
 * and hands its nested arrays to toPlaceCommentInfo, toCouponInfo and toStoreServiceInfo, while
 * toServiceDetailSet serves the service rows. A read with no try block of its own is required:
 * when it fails, parsing stops and the caller gets what was built up to that point instead of an
 * exception. A read inside its own try block is optional, and its field stays null, or 0 for an
 * int, when that read fails.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Counts and ratings are kept as the strings the server sends, so callers must parse them before
 * doing any arithmetic.
 */
public class StoreDetailInfo implements Serializable {

	public String getMerchantPlaceId() {
		return merchantPlaceId;
	}
	public void setMerchantPlaceId(String merchantPlaceId) {
		this.merchantPlaceId = merchantPlaceId;
	}
	public String getHasDiscountCode() {
		return hasDiscountCode;
	}
	public void setHasDiscountCode(String hasDiscountCode) {
		this.hasDiscountCode = hasDiscountCode;
	}
	public String getHasDiscountTime() {
		return hasDiscountTime;
	}
	public void setHasDiscountTime(String hasDiscountTime) {
		this.hasDiscountTime = hasDiscountTime;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public int getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(int merchantId) {
		this.merchantId = merchantId;
	}
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getRoadNearby() {
		return roadNearby;
	}
	public void setRoadNearby(String roadNearby) {
		this.roadNearby = roadNearby;
	}
	public String getGpsLocation() {
		return gpsLocation;
	}
	public void setGpsLocation(String gpsLocation) {
		this.gpsLocation = gpsLocation;
	}
	public String getOfficePhone() {
		return officePhone;
	}
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}
	public String getAreaNum() {
		return areaNum;
	}
	public void setAreaNum(String areaNum) {
		this.areaNum = areaNum;
	}
	public String getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getBusinessHours() {
		return businessHours;
	}
	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}
	public String getBusinessItem() {
		return businessItem;
	}
	public void setBusinessItem(String businessItem) {
		this.businessItem = businessItem;
	}
	public String getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	public String getPlacePhotos() {
		return placePhotos;
	}
	public void setPlacePhotos(String placePhotos) {
		this.placePhotos = placePhotos;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}
	public String getFavoriteId() {
		return favoriteId;
	}
	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}
	
	public ArrayList<PlaceCommentInfo> getPlaceComment() {
		return placeComment;
	}
	public void setPlaceComment(ArrayList<PlaceCommentInfo> placeComment) {
		this.placeComment = placeComment;
	}
	public String getManner() {
		return manner;
	}
	public void setManner(String manner) {
		this.manner = manner;
	}
	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	public String getQuality() {
		return quality;
	}
	public void setQuality(String quality) {
		this.quality = quality;
	}
	public String getGeneralSatisfaction() {
		return generalSatisfaction;
	}
	public void setGeneralSatisfaction(String generalSatisfaction) {
		this.generalSatisfaction = generalSatisfaction;
	}
	
	public ArrayList<CouponInfo> getCouponList() {
		return couponList;
	}
	public void setCouponList(ArrayList<CouponInfo> couponList) {
		this.couponList = couponList;
	}
	public ArrayList<StoreServiceInfo> getServiceList() {
		return serviceList;
	}
	public void setServiceList(ArrayList<StoreServiceInfo> serviceList) {
		this.serviceList = serviceList;
	}
	public String getAuthLevel() {
		return authLevel;
	}
	public void setAuthLevel(String authLevel) {
		this.authLevel = authLevel;
	}
	public String getHasMaintain() {
		return hasMaintain;
	}
	public void setHasMaintain(String hasMaintain) {
		this.hasMaintain = hasMaintain;
	}
	public String getOnlineServiceFlg() {
		return onlineServiceFlg;
	}
	public void setOnlineServiceFlg(String onlineServiceFlg) {
		this.onlineServiceFlg = onlineServiceFlg;
	}
	
	/**
	 * Stays 0 when the detail JSON has no merchantId that getInt can read, because that read in
	 * JsonTostoreDetail is optional.
	 */
	private int merchantId;
	private String placeName;
	private String address;
	private String roadNearby ;
	private String gpsLocation;
	private String officePhone;
	private String areaNum;
	private String praiseCount;
	private String mobile;
	private String businessHours;
	private String businessItem;
	private String evaluation;
	private String placePhotos;
	private String introduction ;
	private String status;
	private String videoUrl;
	private String isPraise;
	private String favoriteId;
	private String commentCount;
	private String manner;
	private String response;
	private String quality;
	private String generalSatisfaction;
	private String authLevel;
	private String hasMaintain;
	private String merchantPlaceId;
	private String hasDiscountTime;
	private String hasDiscountCode;
	/**
	 * These three lists stay null, not empty, when JsonTostoreDetail skips their keys or never
	 * reaches them. The converters that build them always return a list, never null.
	 */
	private ArrayList<PlaceCommentInfo> placeComment;
	private ArrayList<CouponInfo> couponList;
	private ArrayList<StoreServiceInfo> serviceList;
	private String onlineServiceFlg;
	
	/**
	 * Builds one StoreInfo for each element of the "items" array. A row is added only after all of
	 * its reads finish, so a failure partway through drops that row and every later one. For
	 * example, with five items where the third lacks "placeName", the list holds only items one
	 * and two. A null resultData or a missing "items" key gives an empty list, and the outer catch
	 * prints the stack trace but never rethrows.
	 */
	public static List<StoreInfo> JsonToStore(JSONObject resultData)
	{
		List<StoreInfo> lst = new ArrayList<StoreInfo>();
		try{
			StoreInfo storeInfo=null;
			JSONArray itemsArr = resultData.getJSONArray("items");
			for(int i=0;i<itemsArr.length();i++){
				// A non-object element makes this cast throw ClassCastException, which the outer
				// catch handles like any other failure.
				JSONObject items = (JSONObject) itemsArr.get(i);
				storeInfo=new StoreInfo();
				storeInfo.setMerchantPlaceId(items.getString("merchantPlaceId"));
				storeInfo.setAddress(items.getString("address"));
				storeInfo.setRoadNearby(items.getString("roadNearby"));
				// gpsLocation is optional here, unlike address and roadNearby above it.
				try {
					storeInfo.setGpsLocation(items.getString("gpsLocation"));
				} catch (Exception e) {
				}
				storeInfo.setPlaceName(items.getString("placeName"));
				storeInfo.setCommentCount(items.getString("commentCount"));
				storeInfo.setPraiseCount(items.getString("praiseCount"));
				storeInfo.setEvaluation(items.getString("evaluation"));
				storeInfo.setStatus(items.getString("status"));
				storeInfo.setImageName(items.getString("imageName"));
				storeInfo.setIsPraise(items.getString("isPraise"));
				storeInfo.setBusinessItem(items.getString("businessItem"));
				storeInfo.setHasCoupon(items.getString("hasCoupon"));
				storeInfo.setEvaluation(items.getString("evaluation"));
				try{
					storeInfo.setOnlineServiceFlg(items.getString("onlineServiceFlg"));
				}catch(Exception e){
					
				}
				
				try{
					storeInfo.setHasDiscountCode(items.getString("hasDiscountCode"));
				}catch(Exception e){
				}
				
				try{
					storeInfo.setHasDiscountTime(items.getString("hasDiscountTime"));
				}catch(Exception e){
				}
				// authLevel is left null on the row when the key is absent.
				try{
					if(null!=items.getString("authLevel"))
					{
						storeInfo.setAuthLevel(items.getString("authLevel"));
					}
					
				}catch(Exception e){
				}
				try{
					storeInfo.setFavoriteId(items.getString("favoriteId"));
				}catch(Exception e){
				}
			    lst.add(storeInfo);
			}
			return lst;
		}catch(Exception e){
			e.printStackTrace();
		}
		return lst;
	}
	
	/**
	 * Builds ServiceInfo rows from the same "items" layout but with different keys. "placeId"
	 * feeds merchantPlaceId and "placePhoto" feeds the image name. hasCoupons and merchantId
	 * arrive as ints and are stored as decimal strings, so 1 becomes "1". The required reads and
	 * "details" come first, so a store missing any of them ends the list at that store, as in
	 * JsonToStore.
	 */
	public static List<ServiceInfo> JsonToStoreService(JSONObject resultData)
	{
		List<ServiceInfo> lst = new ArrayList<ServiceInfo>();
		try{
			ServiceInfo storeInfo=null;
			JSONArray itemsArr = resultData.getJSONArray("items");
			for(int i=0;i<itemsArr.length();i++){
				JSONObject items = (JSONObject) itemsArr.get(i);
				storeInfo=new ServiceInfo();
				storeInfo.setMerchantPlaceId(items.getString("placeId"));
				storeInfo.setAddress(items.getString("address"));
				storeInfo.setGpsLocation(items.getString("gpsLocation"));
				storeInfo.setPlaceName(items.getString("placeName"));
				storeInfo.setPraiseCount(items.getString("praiseCount"));
				storeInfo.setEvaluation(items.getString("evaluation"));
				storeInfo.setImageName(items.getString("placePhoto"));
				storeInfo.setBusinessItem(items.getString("businessItem"));
				storeInfo.setHasCoupon(items.getInt("hasCoupons")+"");
				storeInfo.setEvaluation(items.getString("evaluation"));
				// A missing "details" key throws here and ends the list. A bad entry inside the
				// array only shortens this store's detail list, because toServiceDetailSet catches
				// its own errors.
				storeInfo.setDetailSet(toServiceDetailSet( items.getJSONArray("details")));
				
				try {
					storeInfo.setBusinessHours(items.getString("businessHours"));
				} catch (Exception e) {
				}
				try {
					storeInfo.setRoadNearby(items.getString("roadNearby"));
				} catch (Exception e) {
				}
				try {
					storeInfo.setCommentCount(items.getString("commentCount"));
				} catch (Exception e) {
				}
				try {
					// authenticationFlg is read twice: into status as a string here, and as an int
					// below. When the key is absent or not an int, both fields are left unset.
					storeInfo.setStatus(items.getInt("authenticationFlg")+"");
				} catch (Exception e) {
				}
				try {
					storeInfo.setIsPraise(items.getString("isPraise"));
				} catch (Exception e) {
				}
				try {
					storeInfo.setPhone(items.getString("phone"));
				} catch (Exception e) {
				}
				try {
					storeInfo.setMobile(items.getString("mobile"));
				} catch (Exception e) {
				}
				try {
					storeInfo.setAuthenticationFlg(items.getInt("authenticationFlg"));
				} catch (Exception e) {
					
				}
				try {
					// totalPrice must convert to a double; if it cannot, the field is left unset.
					storeInfo.setTotalPrice(items.getDouble("totalPrice"));
				} catch (Exception e) {
					
				}
				try {
					storeInfo.setHasDiscountCode(items.getString("hasDiscountCode"));
				} catch (Exception e) {
					
				}
				try {
					storeInfo.setHasDiscountTime(items.getString("hasDiscountTime"));
				} catch (Exception e) {
				}
				try {
					storeInfo.setAuthLevel(items.getString("authLevel"));
				} catch (Exception e) {
				}
				try{
					storeInfo.setFavoriteId(items.getString("favoriteId"));
				}catch(Exception e){
				}
				try{
					storeInfo.setMerchantId(items.getInt("merchantId")+"");
				}catch(Exception e){
				}
				
				lst.add(storeInfo);
			}
			return lst;
		}catch(Exception e){
			e.printStackTrace();
		}
		return lst;
	}

	 /**
	  * Converts a "details" array into ServiceDetail objects. price, serviceType and
	  * serviceContent are required and typeId is optional. At the first failing element it prints
	  * the stack trace and returns the entries before it. A null array gives an empty list.
	  */
	 public static ArrayList<ServiceDetail> toServiceDetailSet(JSONArray jsonArray){
	    	
	    	ArrayList<ServiceDetail> lst = new ArrayList<ServiceDetail>();
			try{
				ServiceDetail detailSet=null;
				for(int i=0;i<jsonArray.length();i++){
					JSONObject items = (JSONObject) jsonArray.get(i);
					detailSet=new ServiceDetail();
					
					detailSet.setPrice(items.getDouble("price"));
					detailSet.setServiceType(items.getString("serviceType"));
					detailSet.setServiceContent(items.getString("serviceContent"));
					try {
						detailSet.setTypeId(items.getInt("typeId"));
					} catch (Exception e) {
						
					}
					lst.add(detailSet);
				}
				return lst;
			}catch(Exception e){
				e.printStackTrace();
			}
			return lst;
		}
	
	//解析商铺详情
	public static StoreDetailInfo JsonTostoreDetail(JSONObject resultData){
		// Always returns a non-null object, even for a null resultData, so callers must check its
		// fields rather than the result itself. merchantPlaceId is read first and is required:
		// without it every other field stays unset.
		StoreDetailInfo storeDetail=new StoreDetailInfo();
    	try{
    		storeDetail.setMerchantPlaceId(resultData.getString("merchantPlaceId"));
			// The name, location, contact and merchantId reads are each optional, so any of them
			// may be missing without stopping the parse.
			try{
			storeDetail.setPlaceName(resultData.getString("placeName"));
			}catch(Exception e){
				
			}
    		try{
    			storeDetail.setAddress(resultData.getString("address"));
			}catch(Exception e){
				
			}
    		try{
    			
				storeDetail.setRoadNearby(resultData.getString("roadNearby"));
			}catch(Exception e){
				
			}
    		try{
				storeDetail.setGpsLocation(resultData.getString("gpsLocation"));
			}catch(Exception e){
				
			}
    		try{
    			storeDetail.setOfficePhone(resultData.getString("officePhone"));
			}catch(Exception e){
				
			}
    		try{    			
				storeDetail.setMerchantId(resultData.getInt("merchantId"));
			}catch(Exception e){
			}
    		// From here through couponList every read is required and runs in this order. For
    		// example, if "videoUrl" is missing, areaNum through status are set, but isPraise, the
    		// ratings, onlineServiceFlg, all three lists and hasMaintain are not.
    		storeDetail.setAreaNum(resultData.getString("areaNum"));
    		storeDetail.setPraiseCount(resultData.getString("praiseCount"));
    		storeDetail.setMobile(resultData.getString("mobile"));
    		storeDetail.setBusinessHours(resultData.getString("businessHours"));
    		storeDetail.setBusinessItem(resultData.getString("businessItem"));
    		storeDetail.setEvaluation(resultData.getString("evaluation"));
    		storeDetail.setPlacePhotos(resultData.getString("placePhotos"));
    		storeDetail.setIntroduction(resultData.getString("introduction"));
    		storeDetail.setStatus(resultData.getString("status"));
    		storeDetail.setVideoUrl(resultData.getString("videoUrl"));
    		storeDetail.setIsPraise(resultData.getString("isPraise"));
    		storeDetail.setFavoriteId(resultData.getString("favoriteId"));
    		storeDetail.setAuthLevel(resultData.getString("authLevel"));
    		storeDetail.setHasDiscountCode(resultData.getString("hasDiscountCode"));
    		storeDetail.setHasDiscountTime(resultData.getString("hasDiscountTime"));
    		
    		storeDetail.setCommentCount(resultData.getString("commentCount"));
    		storeDetail.setManner(resultData.getString("manner"));
    		storeDetail.setResponse(resultData.getString("response"));
    		storeDetail.setQuality(resultData.getString("quality"));
    		storeDetail.setGeneralSatisfaction(resultData.getString("generalSatisfaction"));
			try{
				storeDetail.setOnlineServiceFlg(resultData.getString("onlineServiceFlg"));
			}catch(Exception e){
				
			}
    		try {
    			// An absent "placeComment" key leaves placeComment null. Malformed comments only
    			// shorten the list, because toPlaceCommentInfo swallows its own errors.
    			storeDetail.setPlaceComment(toPlaceCommentInfo(resultData.getJSONArray("placeComment")));
    		} catch (Exception e) {
    		}
    		// Unlike its neighbours this read has no guard, so a missing "couponList" key skips
    		// serviceList and hasMaintain. An empty array gives an empty list.
    		storeDetail.setCouponList(toCouponInfo(resultData.getJSONArray("couponList")));
    		try {
    			storeDetail.setServiceList(toStoreServiceInfo(resultData.getJSONArray("serviceList")));
    		} catch (Exception e) {
    		}
    		try {
        		// This is the only optional read in this method that prints its failure.
        		storeDetail.setHasMaintain(resultData.getString("hasMaintain"));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}catch(Exception e){
    		// a missing required field leaves the remaining fields unset
		}
    	return storeDetail;
    }

	/**
	 * Every comment field is required. At the first bad element it returns the comments before it
	 * and logs nothing.
	 */
	public static ArrayList<PlaceCommentInfo> toPlaceCommentInfo(JSONArray jsonArray)
    {
    	ArrayList<PlaceCommentInfo> lst = new ArrayList<PlaceCommentInfo>();
		try{
			PlaceCommentInfo placeComment=null;
			for(int i=0;i<jsonArray.length();i++){
				JSONObject items = (JSONObject) jsonArray.get(i);
				placeComment=new PlaceCommentInfo();
				placeComment.setComment(items.getString("comment"));
				placeComment.setPlaceCommentId(items.getString("placeCommentId"));
				placeComment.setCustomerName(items.getString("customerName"));
				placeComment.setManner(items.getString("manner"));
				placeComment.setResponse(items.getString("response"));
				placeComment.setQuality(items.getString("quality"));
				placeComment.setGeneralSatisfaction(items.getString("generalSatisfaction"));
				placeComment.setCommentTime(items.getString("commentTime"));
			    lst.add(placeComment);
			}
			return lst;
		}catch(Exception e){
		}
		return lst;
    }
    
    /**
     * Prices go through getDouble and participantCount through getInt, so a non-numeric value ends
     * the list at that coupon. The failure is printed, and earlier coupons are kept.
     */
    public static ArrayList<CouponInfo> toCouponInfo(JSONArray jsonArray)
    {
    	ArrayList<CouponInfo> lst = new ArrayList<CouponInfo>();
		try{
			CouponInfo couponInfo=null;
			for(int i=0;i<jsonArray.length();i++){
				JSONObject items = (JSONObject) jsonArray.get(i);
				couponInfo=new CouponInfo();
				couponInfo.setCouponId(items.getString("couponId"));
				couponInfo.setCouponName(items.getString("couponName"));
				couponInfo.setOriginalPrice(items.getDouble("originalPrice"));
				couponInfo.setDiscountPrice(items.getDouble("discountPrice"));
				couponInfo.setParticipantCount(items.getInt("participantCount"));
			    lst.add(couponInfo);
			}
			return lst;
		}catch(Exception e){
			e.printStackTrace();
		}
		return lst;
    }
    
    /**
     * All three keys are required in each entry. Failures are swallowed silently, and the entries
     * parsed so far are returned.
     */
    public static ArrayList<StoreServiceInfo> toStoreServiceInfo(JSONArray jsonArray)
    {
    	ArrayList<StoreServiceInfo> lst = new ArrayList<StoreServiceInfo>();
		try{
			StoreServiceInfo storeServiceInfo=null;
			for(int i=0;i<jsonArray.length();i++){
				JSONObject items = (JSONObject) jsonArray.get(i);
				storeServiceInfo=new StoreServiceInfo();
				storeServiceInfo.setCategoryName(items.getString("categoryName"));
				storeServiceInfo.setMyServicePriceId(items.getString("myServicePriceId"));
				storeServiceInfo.setServiceTypeId(items.getString("serviceTypeId"));
			    lst.add(storeServiceInfo);
			}
			return lst;
		}catch(Exception e){
		}
		return lst;
    }
}
