/*
 * Converts coupon and merchant JSON replies into entity objects, and stores coupon lists in the
 * local xUtils database. JsonToCoupon builds the coupon list and, for each coupon, passes its
 * couponBindingPlaceSet to the JSONArray overload of jsonToMerchantList. jsonToCoupenDetail builds
 * one detail and uses toCouponImageSet and toCouponDetailSet for its nested arrays. The parsers
 * mark some keys optional by giving them their own try block; a missing required key ends the
 * parse, and the partial result is returned. saveToDB and readFromDB each open DbUtils on the
 * given context on their own.
 */
package com.belleren.baoyanghuitechnician.service;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.belleren.baoyanghuitechnician.entity.CouponDetail;
import com.belleren.baoyanghuitechnician.entity.CouponDetailSet;
import com.belleren.baoyanghuitechnician.entity.CouponImageSet;
import com.belleren.baoyanghuitechnician.entity.CouponInfo;
import com.belleren.baoyanghuitechnician.entity.MerchantInfo2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券的service
 * 
 *
 */
public class CouponService {
	/**
	 * couponId, couponName, originalPrice, imageName, expirationTime, participantCount and
	 * discountPrice are required. If one is missing the loop ends, and the list holds only the
	 * coupons before the bad one. The other keys are optional and leave the coupon's defaults when
	 * absent.
	 */
	public static List<CouponInfo> JsonToCoupon(
			JSONObject resultData) {
			List<CouponInfo> lst = new ArrayList<CouponInfo>();
			try {
				JSONArray itemsArr = resultData.getJSONArray("items");
				for (int i = 0; i < itemsArr.length(); i++) {
					JSONObject items = (JSONObject) itemsArr.get(i);
					CouponInfo coupoinInfo = new CouponInfo();
					coupoinInfo.setCouponId(items.getString("couponId"));
					coupoinInfo.setCouponName(items.getString("couponName"));
					try {
						coupoinInfo.setSubTitle(items.getString("subTitle"));
					} catch (Exception e) {
					}
					coupoinInfo.setOriginalPrice(items.getDouble("originalPrice"));
					coupoinInfo.setImageName(items.getString("imageName"));
					coupoinInfo.setExpirationTime(items.getString("expirationTime"));
					coupoinInfo.setParticipantCount(items.getInt("participantCount"));
					coupoinInfo.setDiscountPrice(items.getDouble("discountPrice"));
					try {
						coupoinInfo.setFavoriteId(items.getString("favoriteId"));
					} catch (Exception e) {
					}
					try {
						coupoinInfo.setIsExpiration(items.getInt("isExpiration"));
					} catch (Exception e) {
					}	
					try {
						coupoinInfo.setCouponStatus(items.getInt("couponStatus"));
					} catch (Exception e) {
					}		
					try {
						// The JSONArray overload catches its own errors and returns what it
						// parsed. This catch therefore fires only when couponBindingPlaceSet is
						// absent or is not an array.
						coupoinInfo.setMerchantInfoSet(jsonToMerchantList(items.getJSONArray("couponBindingPlaceSet")));
					} catch (Exception e) {
					}			
					
					try {
						coupoinInfo.setThirdFlg(items.getString("thirdFlg"));
					} catch (Exception e) {
					}							

					try {
						coupoinInfo.setThirdUrl(items.getString("thirdUrl"));
					} catch (Exception e) {
					}
					lst.add(coupoinInfo);
				}
				return lst;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lst;
		}
	
	
	/**
	 * json串转优惠券详情
	 * @param resultData
	 * @return CouponDetail
	 */
	public static CouponDetail jsonToCoupenDetail(JSONObject resultData){
		// Fields are read in the order below. The first missing required key stops the reads
		// there, so the fields after it, including the introduction and the share link, stay unset
		// while the earlier ones stay filled. remainCount, favoriteId and corporationName are
		// optional.
		CouponDetail couponDetail = new CouponDetail();
		try {
			couponDetail.setCouponName(resultData.getString("couponName"));
			couponDetail.setOrderNote(resultData.getString("orderNote"));
			couponDetail.setDiscountPrice(resultData.getDouble("discountPrice"));
			couponDetail.setUsablePeriod(resultData.getString("usablePeriod"));
			couponDetail.setServiceRegulations(resultData.getString("serviceRegulations"));
			couponDetail.setCouponId(resultData.getString("couponId"));
			couponDetail.setCouponImageSet(toCouponImageSet(resultData.getJSONArray("couponImageSet")));
			couponDetail.setIsHolidayUsable(resultData.getInt("isHolidayUsable"));
			couponDetail.setPublicTime(resultData.getString("publicTime"));
			couponDetail.setSubTitle(resultData.getString("subTitle"));
			couponDetail.setOriginalPrice(resultData.getDouble("originalPrice"));
			couponDetail.setExpirationTime(resultData.getString("expirationTime"));
			couponDetail.setCommetState(resultData.getInt("commetState"));
			try {
				couponDetail.setRemainCount(resultData.getString("remainCount"));
			} catch (Exception e) {
			}	
			try {
				couponDetail.setFavoriteId(resultData.getString("favoriteId"));
			} catch (Exception e) {
				// An absent favoriteId becomes an empty string rather than staying null.
				couponDetail.setFavoriteId("");
			}
			try {
				couponDetail.setCorporationName(resultData.getString("corporationName"));
			} catch (Exception e1) {
			}						
				couponDetail.setCouponDetailSet(toCouponDetailSet(resultData.getJSONArray("couponDetailSet")));
			couponDetail.setIntroduction(resultData.getString("introduction"));
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips the shareUrl read below. A detail that failed part way never
			// gets a share link, even when the reply contains one.
			return couponDetail;
		}
		//分享链接
		try {
			couponDetail.setShareUrl(resultData.getString("shareUrl"));
		} catch (Exception e2) {
		}
		return couponDetail;
	}
	
	/**
	 * json串转优惠券图片列表
	 * 
	 * @param jsonArray
	 * @return ArrayList<CouponImageSet>
	 */
	public static ArrayList<CouponImageSet> toCouponImageSet(JSONArray jsonArray){
		// Every field is optional, so each JSONObject entry produces one image set even if all its
		// keys are missing. Only an entry that is not an object ends the loop, and a null array is
		// caught and gives an empty list.
		ArrayList<CouponImageSet> lst = new ArrayList<CouponImageSet>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject items = (JSONObject) jsonArray.get(i);
				CouponImageSet imageSet = new CouponImageSet();
				try {
					imageSet.setCouponId(items.getString("couponId"));
				} catch (Exception e) {
				}
				try {
					// The numeric id is stored as text: 15 becomes "15".
					imageSet.setCouponImageId(items.getInt("couponImageId")+"");
				} catch (Exception e) {
				}
				try {
					imageSet.setCreatedAt(items.getString("createdAt"));
				} catch (Exception e) {
				}
				try {
					imageSet.setImageName(items.getString("imageName"));
				} catch (Exception e) {
				}
				try {
					// The reply key is displayOrder, and it is stored through setOrder.
					imageSet.setOrder(items.getInt("displayOrder"));
				} catch (Exception e) {
				}	
				try {
					imageSet.setUpdatedAt(items.getString("updatedAt"));
				} catch (Exception e) {
				}
				lst.add(imageSet);
			}
			return lst;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	/**
	 * json串转优惠券详情
	 * 
	 * @param jsonArray
	 * @return ArrayList<CouponDetailSet>
	 */
	public static ArrayList<CouponDetailSet> toCouponDetailSet(
			JSONArray jsonArray) {
		// All nine keys are required, so one missing key ends the loop and drops that entry and
		// every entry after it. couponDetailId is read as an int and stored as text.
		ArrayList<CouponDetailSet> lst = new ArrayList<CouponDetailSet>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = (JSONObject) jsonArray.get(i);
				CouponDetailSet couponDetailSet = new CouponDetailSet();
				couponDetailSet.setContent(item.getString("content"));
				couponDetailSet.setCount(item.getInt("count"));
				couponDetailSet.setCouponDetailId(item.getInt("couponDetailId")+"");
				couponDetailSet.setCouponId(item.getString("couponId"));
				couponDetailSet.setCreatedAt(item.getString("createdAt"));
				couponDetailSet.setPrice(item.getDouble("price"));
				couponDetailSet.setTotalPrice(item.getDouble("totalPrice"));
				couponDetailSet.setUnit(item.getString("unit"));
				couponDetailSet.setUpdatedAt(item.getString("updatedAt"));
				lst.add(couponDetailSet);
			}
			return lst;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	
	
	
	/**
	 * 将json信息转换为优惠券店铺列表
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static ArrayList<MerchantInfo2> jsonToMerchantList(JSONArray jsonArray) {
		// All seven keys are required. The method returns the places parsed before the first
		// failure, and the list is never null.
		ArrayList<MerchantInfo2> lst = new ArrayList<MerchantInfo2>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject items = (JSONObject) jsonArray.get(i);
				MerchantInfo2 m = new MerchantInfo2();
				//地址
				m.setAddress(items.getString("address"));
				//区域号
				m.setAreaNum(items.getString("areaNum"));
				//gps坐标
				m.setGpsLocation(items.getString("gpsLocation"));
				//店铺ID
				m.setMerchantPlaceId(items.getInt("merchantPlaceId")+"");
				//电话
				m.setOfficePhone(items.getString("officePhone"));
				//店铺名
				m.setPlaceName(items.getString("placeName"));
				// 手机
				m.setMobile(items.getString("mobile"));
				
				lst.add(m);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	
	/**
	 * 将json信息转换为店铺列表
	 * @param resultData
	 * @return ArrayList<MerchantInfo2>
	 */
	public static ArrayList<MerchantInfo2> jsonToMerchantList(JSONObject resultData) {
		// address, areaNum, couponsNum, gpsLocation, officePhone and placeName are required, and
		// the loop ends when one of them is missing. The other keys are optional.
		ArrayList<MerchantInfo2> lst = new ArrayList<MerchantInfo2>();
		try {
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				JSONObject items = (JSONObject) itemsArr.get(i);
				MerchantInfo2 m = new MerchantInfo2();
				//地址
				m.setAddress(items.getString("address"));
				//区域号
				m.setAreaNum(items.getString("areaNum"));
				//此优惠券有多少可用
				m.setCouponsNum(items.getInt("couponsNum"));
				//gps坐标
				m.setGpsLocation(items.getString("gpsLocation"));
				//商家ID
				try {
					// Falls back to merchantIdNew when merchantId is absent. If both are absent,
					// the exception from the fallback read goes to the outer catch and ends the
					// loop.
					m.setMerchantId(items.getString("merchantId"));
				} catch (Exception e) {
					m.setMerchantId(items.getString("merchantIdNew"));
				}
				try {
					//店铺ID
					m.setMerchantPlaceId(items.getInt("merchantPlaceId")+"");
				} catch (Exception e) {
				}
				try {
					//路线
					m.setRoadNearby(items.getString("roadNearby"));
				} catch (Exception e) {
				}
				try {
					//手机
					m.setMobile(items.getString("mobile"));
				} catch (Exception e) {
				}
				//电话
				m.setOfficePhone(items.getString("officePhone"));	
				//店铺名
				m.setPlaceName(items.getString("placeName"));
				try {
					//点赞数
					m.setPraiseCount(items.getInt("praiseCount"));
				} catch (Exception e) {
				}
				try {
					//显示图片
					m.setImageName(items.getString("imageName"));
				} catch (Exception e) {
				}
				try {
					//评论数
					m.setCommentCount(items.getInt("commentCount"));
				} catch (Exception e) {
				}
				// Accepts either a JSON boolean, stored as "true" or "false", or a string stored
				// as given. If the key is absent, the fallback read throws to the outer catch, and
				// parsing stops without this merchant.
				try {
					//是否有优惠码
					m.setHasDiscountCode(items.getBoolean("hasDiscountCode")+"");
				} catch (Exception e) {
					m.setHasDiscountCode(items.getString("hasDiscountCode"));
					e.printStackTrace();
				}
				try {
					//评价
					m.setEvaluation(items.getInt("evaluation"));
				} catch (Exception e) {
				}
				try {
					//营业项目
					m.setBusinessItem(items.getString("businessItem"));
				} catch (Exception e) {
				}
				try {
					//是否有认证
					m.setAuthenticationFlg(items.getInt("authenticationFlg"));
				} catch (Exception e) {
				}
				// Handles booleans and strings the same way as hasDiscountCode, and also ends the
				// loop when the key is absent, but prints no stack trace.
				try {
					//是否有折扣时段
					m.setHasDiscountTime(items.getBoolean("hasDiscountTime")+"");
				} catch (Exception e) {
					m.setHasDiscountTime(items.getString("hasDiscountTime"));
				}
				try {
					//认证等级
					m.setAuthLevel(items.getString("authLevel"));
				} catch (Exception e) {
				}
				lst.add(m);
			}
			return lst;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lst;
	}
	
	/**
	 * With transactions enabled, each coupon is inserted, or the row with the same entity id is
	 * updated. Failures are only printed, so the caller cannot tell whether the save happened.
	 */
	public static void saveToDB(Context ctx,List<CouponInfo> couponInfos){
    	
      	DbUtils db = DbUtils.create(ctx);
        db.configAllowTransaction(true);
    	db.configDebug(true);
    	
    	
    	try {
			db.saveOrUpdateAll(couponInfos);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
    	
    	
      }
      
      /**
       * Returns the stored CouponInfo rows, or null when the query throws. Callers must handle
       * null as well as an empty list.
       */
      public static List<CouponInfo> readFromDB(Context ctx){
      	
      	DbUtils db = DbUtils.create(ctx);
          db.configAllowTransaction(true);
      	db.configDebug(true);
      	

      	List<CouponInfo> couponInfos = null;
      	try {
			couponInfos = db.findAll(CouponInfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
      	
      	
      	return couponInfos;
      }
	
}
