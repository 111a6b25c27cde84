/*
 * Wraps each server endpoint in a static method that builds a fresh Params, fills it with that
 * call's fields and passes it to startRequest with an HTTP method and URL. The result arrives
 * later through the supplied SimpleCallBack. Every call starts from new Params(context), so each
 * request carries that constructor's sign headers, plus its Token header once a user is logged in;
 * none of the methods here add such headers themselves. GET methods put their fields in the query
 * string and POST methods put them in the form body, except releaseMsg, which sends a JSON body.
 * No method waits for or returns a result.
 */
package com.peltetec.facemoney.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.peltetec.facemoney.Constant;
import com.peltetec.facemoney.domain.PicPargram;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**用于发送网络请求的类**/
public class AppRequest extends BaseRequest {
	
	
	/**获取验证码**/
	public static void getVerify(
			Context context,
			String url,String type,
			String mobile,
			final SimpleCallBack callBack
			){
		// Unlike most methods here, the endpoint comes from the caller, so this type-plus-mobile
		// form goes to whichever URL the caller chooses.
		RequestParams params = new Params(context);
		params.addBodyParameter("type", type);
		params.addBodyParameter("mobile",mobile);
		startRequest(context, HttpMethod.POST, url, params, callBack);
	};
	
	/**注册或登录**/
	public static void Login(
			Context context,
			String url,
			String type,
			String mobile,
			String code,
			String password,
			final SimpleCallBack callBack
			){
		// This method also takes its URL from the caller, and all four fields are always added to
		// the form, whatever type is.
		RequestParams params = new Params(context);
		params.addBodyParameter("type", type);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("code", code);
		params.addBodyParameter("password", password);
		startRequest(context, HttpMethod.POST, url, params, callBack);
		
	};
	
	/**完善信息**/
	public static void addInfor(
			Context context,
			String mobile,String code,String name,String inviterMobile,
			final SimpleCallBack callBack
			){
		// The register URL is fixed, unlike Login's, and inviterMobile is sent alongside the
		// mobile and code pair.
		RequestParams params = new Params(context);
		params.addBodyParameter("mobile",mobile);
		params.addBodyParameter("code", code);
		params.addBodyParameter("name", name);
		params.addBodyParameter("inviterMobile", inviterMobile);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/user/register", params, callBack);
		
	};
	
	/**图片上传**/
	public static void updatePic(
			Context context,
			String userId,String fileName,String index,
			final SimpleCallBack callBack
			){
		// The image is looked up by name under Constant.filePath: for example, fileName "a.png"
		// gives Constant.filePath + "/" + "a.png" on Android. Nothing here checks that the file
		// exists.
		File file = new File(Constant.filePath+File.separator+fileName);
		
		RequestParams params = new Params(context);
		// String concatenation turns index into text, so a null index would be sent as the word
		// null.
		params.addBodyParameter("index", ""+index);
		params.addBodyParameter("userId",userId);
		// The file goes out as multipart part face1 and is declared as PNG whatever its real
		// format.
		params.addBodyParameter("face1",file,"image/png");
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/image/face", params, callBack);
	};
	
	/**更新密码**/
	public static void setNewPsd(
			Context context,
			String mobile,String code,String password,
			final SimpleCallBack callBack
			){
		// Code and new password travel in one request, so there is no separate verification call
		// in this method.
		RequestParams params = new Params(context);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("code", code);
		params.addBodyParameter("password", password);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/user/password", params, callBack);
		
	};
	
	/**更改绑定的手机号**/
	public static void changeMobile(
			Context context,
			String step,String lodmobile,String newMobile,String code,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		params.addBodyParameter("step", step);
		// The old number is sent under the key mobile and the new one under newMobile. step is
		// passed through as given, so the caller decides which stage of the change this request
		// is.
		params.addBodyParameter("mobile", lodmobile);
		params.addBodyParameter("newMobile", newMobile);
		params.addBodyParameter("code", code);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/user/mobile", params, callBack);
		
	};
	
	
	/**搜索**/
	public static void search(
			Context context,
			int type,
			String keyword,String start,String limit,
			final SimpleCallBack callBack
			){
		// The paging values are strings sent as they are; for example, start "0" and limit "20"
		// add start=0 and limit=20 to the query.
		RequestParams params = new Params(context);
		params.addQueryStringParameter("keyword", keyword);
		params.addQueryStringParameter("start", start);
		params.addQueryStringParameter("limit", limit);
		String url = "";
		// Only type 1 selects the information search; every other value, including 0 or 2,
		// searches users.
		if(type == 1){
			url = "https://api.sharing.example/search/information";
		}else{
			url = "https://api.sharing.example/search/user";
		}
		startRequest(context, HttpMethod.GET, url, params, callBack);
	}
	
	
	
	
	/**个人资料-得到用户信息**/
	public static void getUserInfo(
			Context context,
			String id,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// The id is posted as userId in a form body, even though this call only fetches details.
		params.addBodyParameter("userId", id);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/user/detail", params, callBack);
	};
	
	/**设置昵称
	 * **/
	public static void setNickName(
			Context context,
			String id,
			String nickName,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// The new nickname goes under the key name, the same key addInfor uses.
		params.addBodyParameter("userId", id);
		params.addBodyParameter("name", nickName);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/user/setname", params,callBack);
	};
	
	/**获取供需消息
	 * @param type 为0时不按类型筛选**/
	public static void getNeedInfo(
			Context context,
			String start,
			String limit,
			int type,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		params.addQueryStringParameter("start", start);
		params.addQueryStringParameter("limit", limit);
		// Leaving type out, rather than sending 0, is how no filter is expressed: type 3 adds
		// type=3, while type 0 adds nothing.
		if (type != 0) {
		params.addQueryStringParameter("type", ""+type);
		}
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/gongqiu/informations", params,callBack);
	};
	
	/**获取某个供需消息对象**/
	public static void  getSingleObj(
			Context context,
			String id,final
			SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// The id is sent under informationId; deleteNeed uses the same key, but as a POST body
		// field.
		params.addQueryStringParameter("informationId", id);
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/gongqiu/information", params, callBack);
	}
	
	/**获取代言-列表**/
	public static void  getDaiYanList(
			Context context,
			String start,
			String limit,
			final SimpleCallBack callBack
			){
		// This uses the same start/limit paging pair as getNeedInfo, but with no type filter.
		RequestParams params = new Params(context);
		params.addQueryStringParameter("start", start);
		params.addQueryStringParameter("limit", limit);
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/represent/representatives", params,callBack);
	}

	/**获取代言-详情**/
	public static void  getDaiYanDetail(
			Context context,
			String id,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// The id goes out under the key representId.
		params.addQueryStringParameter("representId", id);
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/represent/detail", params,callBack);
	}
	
	/**提交经纬度**/
	public static void sendLoaction(
			Context context,
			String lng,
			String lat,
			String userId,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// Coordinates arrive as strings, so the caller controls their format and precision;
		// nothing here checks their range.
		params.addBodyParameter("lng", lng);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("lat", lat);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/user/location", params, callBack);
	};
	
	/**获取供需历史记录**/
	public static void getHist(
			Context context,
			String start,
			String limit,
			String userId,
			final SimpleCallBack callBack
			){
		// Unlike getNeedInfo, history is scoped by an explicit userId query field.
		RequestParams params = new Params(context);
		params.addQueryStringParameter("start", start);
		params.addQueryStringParameter("limit", limit);
		params.addQueryStringParameter("userId", userId);
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/gongqiu/history", params, callBack);
	};
	
	/**获取账户相关信息**/
	public static void getUserCount(
			Context context,
			String userId,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		params.addQueryStringParameter("userId", userId);
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/account/detail", params, callBack);
	};

	/**签到**/
	public static void sign(
			Context context,
			final SimpleCallBack callBack
			){
		// No fields are added, so the only thing identifying the user is the set of Params
		// headers; the Token header is present only once DemoApplication holds user info.
		RequestParams params = new Params(context);
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/account/sign", params, callBack);
	};
	
	/**获取交易记录**/
	public static void getTradList(
			Context context,
			String userId,
			String start,
			String limit,
			String type,
			final SimpleCallBack callBack
			){
		// All four fields, type included, are always added, unlike getNeedInfo, which drops its
		// filter when it is 0.
		RequestParams params = new Params(context);
		params.addQueryStringParameter("start", start);
		params.addQueryStringParameter("limit", limit);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("type", type);
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/account/history", params, callBack);
	};
	
	
	
	/**发布供需消息，参数以JSON请求体提交**/
	public static void releaseMsg(
		Context context,
		String userId,
		String title,String desc,String lng,String lat,
		String money,String type,String[] pictures,
		final SimpleCallBack callBack
		){
		// This Params still supplies the sign headers; only the body is replaced below.
		RequestParams params = new Params(context);
		
		// The fields are gathered into a PicPargram so fastjson can serialize them in one go;
		// money is carried in its price field and pictures as an array.
		PicPargram p = new PicPargram();
		p.userId = userId;
		p.title = title;
		p.desc = desc;
		p.lat = lat;
		p.lng = lng;
		p.type = type;
		p.price = money;
		p.pictures = pictures;
		try {
			// toJSONString is fastjson's static serializer inherited from JSON, so p becomes one
			// JSON object, not an array.
			StringEntity stringEntity = new StringEntity(JSONArray.toJSONString(p),"utf-8");
			// setBodyEntity makes this text the whole request body, so form fields are not the way
			// to add more data to this request.
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Marks the raw text body as JSON; the StringEntity above is given only a charset, not a
		// content type.
		params.addHeader( "Content-Type", "application/json");
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/gongqiu/information", params, callBack);
		
	};
	
	/**上传单张照片**/
	public static void sendSinglePhoto(
		Context context,
		String path,
		final SimpleCallBack callBack
		){
		RequestParams params = new Params(context);
		File file = new File(path);
		// File.length() reports 0 for a missing file, so a 0 in this log line points to a bad path
		// before the upload starts.
		Log.i("tag", "file--->"+file.length());
		// The file is sent as part photo1 and declared as PNG, with an empty string as the last
		// argument.
		params.addBodyParameter("photo1",file,"image/png","");
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/image/upload", params, callBack);
		
	};
	
	/**应答转账**/
	public static void createTrade(
		Context context,
		String from,
		String to,String count,String type,String comment,
		final SimpleCallBack callBack
		){
		RequestParams params = new Params(context);
		// from and to are renamed fromUserId and toUserId; count is text, so any amount format is
		// passed through unchanged.
		params.addBodyParameter("fromUserId", from);
		params.addBodyParameter("toUserId",to);
		params.addBodyParameter("count",count);
		params.addBodyParameter("type", type);
		params.addBodyParameter("comment",comment);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/account/trade", params, callBack);
	};
	
	/**提交代言**/
	public static void releaseDaiYan(
			Context context,
			String name,
			String phone,String content,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// content is sent under the key message.
		params.addBodyParameter("name", name);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("message", content);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/home/cooperation/endorsement", params, callBack);
	}
	
	/**加盟**/
	public static void joinIn(
		Context context,
		String phone,String brand,String cardId,String legal,String taxNum,
		final SimpleCallBack callBack
		){
		RequestParams params = new Params(context);
		// phone goes out as mobile and cardId as cardID, so the form keys differ from the
		// parameter names.
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("brand", brand);
		params.addBodyParameter("cardID", cardId);
		params.addBodyParameter("legal", legal);
		params.addBodyParameter("taxNum", taxNum);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/setting/member", params, callBack);
	}
	
	/**设置家庭地址**/
	public static void homeAdress(
		Context context,
		String address,
		final SimpleCallBack callBack
		){
		RequestParams params = new Params(context);
		params.addBodyParameter("address", address);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/setting/address", params, callBack);
	}
	
	/**意见反馈**/
	public static void feedback(
		Context context,
		String fphone,String content,
		final SimpleCallBack callBack
		){
		RequestParams params = new Params(context);
		// fphone is sent under the key mobile.
		params.addBodyParameter("mobile", fphone);
		params.addBodyParameter("content", content);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/setting/feedback", params, callBack);
	}
	
	/**获取轮播广告**/
	public static void  getPic(
			Context context,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// Only the headers from Params accompany this request.
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/service/ad", params, callBack);
	};
	
	/**手机号是否存在**/
	public static void  isOld(
			Context context,
			String phone,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// phone is sent as the query field mobile. This method interprets nothing itself; the
		// callback gets whatever the server returns.
		params.addQueryStringParameter("mobile", phone);
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/user/exist", params, callBack);
	};
	
	
	/**获取环信用户信息**/
	public static void getUserFromHX(
			Context context,
			String userName,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// userName is sent under the key huanxinId.
		params.addQueryStringParameter("huanxinId", userName);
		startRequest(context, HttpMethod.GET, "https://api.sharing.example/user/info", params, callBack);
	};
	
	/**删除供需**/
	public static void  deleteNeed(
			Context context,
			String id,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// This uses the same informationId key as getSingleObj, but in a POST body.
		params.addBodyParameter("informationId", id);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/gongqiu/delete", params,callBack);
	};
	
	/**获取App最新版本的信息**/
	public static void  updata(
			Context context,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// This is a POST with no fields, so the request carries only the Params headers.
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/official/notification", params,callBack);
	};
	
	/**开始用车**/
	public static void  startTrip(
			Context context,
			String bikeno,
			String start_lng,
			String start_lat,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// The keys use underscores (start_lng, start_lat), unlike sendLoaction's plain lng and
		// lat.
		params.addBodyParameter("bikeno", bikeno);
		params.addBodyParameter("start_lng", start_lng);
		params.addBodyParameter("start_lat", start_lat);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/bicycle/trip/start", params,callBack);
	};
	

	
	/**用车记录List**/
	public static void  getRideTripList(
			Context context,
			String page,
			String limit,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// limit is posted under the key size, and paging is by page rather than by the start
		// offset used in the other list calls.
		params.addBodyParameter("page", page);
		params.addBodyParameter("size", limit);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/bicycle/trip/mytrip", params,callBack);
	};
	
	/**当前用车信息**/
	public static void  getRideTrip(
			Context context,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// No fields are sent, so the current trip can only be identified through the Params
		// headers.
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/bicycle/trip/currenttrip", params,callBack);
	};
	
	/**关车**/
	public static void  endTrip(
			Context context,
			String trip_id,
			String end_lng,
			String end_lat,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// The caller supplies the trip_id of the ongoing trip, and the end coordinates go under
		// end_lng and end_lat.
		params.addBodyParameter("trip_id", trip_id);
		params.addBodyParameter("end_lng", end_lng);
		params.addBodyParameter("end_lat", end_lat);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/bicycle/trip/end", params,callBack);
	};
	
	/**合作**/
	public static void postCooperation(
			Context context,
			String name,
			String phone,
			String idea,
			final SimpleCallBack callBack
			){
		RequestParams params = new Params(context);
		// The name and phone keys match releaseDaiYan, but the free text goes under idea rather
		// than message.
		params.addBodyParameter("name", name);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("idea", idea);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/home/cooperation/apply", params,callBack);
	};
	
	
	/**获取广告图片**/
	public static void getPager(
		Context context,
		String position,
		final SimpleCallBack callBack
		){
		RequestParams params = new Params(context);
		params.addBodyParameter("position", position);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/advertisement/pictures", params, callBack);
	};
	
	/**滑动图片上传到服务器**/
	public static void setPager(
		Context context,
		String adId,
		final SimpleCallBack callBack
		){
		RequestParams params = new Params(context);
		params.addBodyParameter("adId", adId);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/advertisement/scan", params, callBack);
	};
	
	/**一键锁车报修**/
	public static void putRepair(
		Context context,
		String bikeno,
		String latitude,
		String longitude,
		final SimpleCallBack callBack
		){
		RequestParams params = new Params(context);
		// The location keys here are the full words latitude and longitude, not lat/lng or the
		// start_/end_ forms used by the trip calls.
		params.addBodyParameter("bikeno", bikeno);
		params.addBodyParameter("latitude", latitude);
		params.addBodyParameter("longitude", longitude);
		startRequest(context, HttpMethod.POST, "https://api.sharing.example/bicycle/repair", params, callBack);
	};
}
