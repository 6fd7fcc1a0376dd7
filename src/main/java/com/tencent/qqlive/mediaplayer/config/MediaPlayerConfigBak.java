/*
 * Holds the player's tunable settings as static ConfigItem fields and the ad settings as objects
 * of class a, and refreshes both from JSON read from a local store or fetched over the network.
 * updatePlayerConfig and updateAdConfig each run at most once per 8 seconds and hand their work to
 * ScheduledExecutor.pool. Each run reads the local copy first, then fetches, saves and applies the
 * network copy. Player JSON goes through the synchronized applyPlayerConfig, which matches JSON
 * keys to PlayerConfig field names by reflection and gates each write by a priority number. Ad
 * JSON is split per entry into a shared default object and a list keyed by cid, which getAdConfig
 * reads.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.ProxyConfig;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.logic.StrategyParser;
import com.tencent.qqlive.mediaplayer.report.HttpReporter;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is static and shared between the executor tasks that write it and the player code
 * that reads it. applyPlayerConfig is the only method here that is synchronized.
 */
public class MediaPlayerConfigBak {
	/**
	 * Wall-clock millis of the last accepted updateAdConfig call. Because it starts at 0, the
	 * first call always passes the 8-second check: currentTimeMillis is far above 8000.
	 */
	private static long last_ad_update_time = 0;
	/**
	 * Set by the first ad task that finds an application context, even if the local file was empty
	 * or failed to parse. The local ad file is therefore read at most once while this class stays
	 * loaded, and later runs only fetch.
	 */
	private static boolean adConfigLoaded = false;
	/**
	 * Throttle stamp for updatePlayerConfig, kept apart from last_ad_update_time so a player
	 * refresh and an ad refresh never hold each other back.
	 */
	private static long last_player_update_time = 0;
	
	public static class CacheStamps {
		public static long startTime;
		public static long endTime;
		public static String stampKey;
	}

	/**
	 * Alternate items that the static block installs into PlayerConfig when CaptureSupport.enabled
	 * is true. After the swap both classes reference the same ConfigItem objects, so a value
	 * parsed into PlayerConfig.vod_fmt is also what PlayerOptions.vod_fmt returns. Some defaults
	 * differ from PlayerConfig's: captureMode is 2 here and 3 there.
	 */
	public static class PlayerOptions {
		public static ConfigItem<String> vod_fmt = new ConfigItem<String>("hls");
		public static ConfigItem<String> live_player = new ConfigItem<String>("system");
		public static ConfigItem<String> vod_player = new ConfigItem<String>("system");
		public static ConfigItem<String> hevc_player = new ConfigItem<String>("auto");

		public static ConfigItem<Integer> encryptVer = new ConfigItem<Integer>(66);
		public static ConfigItem<Integer> mediacodecInputBufferTimeout = new ConfigItem<Integer>(20);
		public static ConfigItem<Integer> mediacodecOutputBufferTimeout = new ConfigItem<Integer>(20);
		
		public static ConfigItem<Boolean> isAllowPreloadVideo = new ConfigItem<Boolean>(false);
		public static ConfigItem<Boolean> isAllowPreloadPostrollAd = new ConfigItem<Boolean>(false);
		public static ConfigItem<Boolean> isUseCodecConfig = new ConfigItem<Boolean>(true);
		public static ConfigItem<Boolean> isAllowDecreasesDefinition = new ConfigItem<Boolean>(true);
		public static ConfigItem<Boolean> isAllowLoadLocalStrategy = new ConfigItem<Boolean>(true);
		
		public static ConfigItem<Boolean> isUseCgiCacheForVod = new ConfigItem<Boolean>(false);
		
		public static ConfigItem<Boolean> isAllowSwitch2SoftInFfmpeg = new ConfigItem<Boolean>(false);
		public static ConfigItem<Boolean> isAllowSwitch2SoftInMgr = new ConfigItem<Boolean>(true);
		public static ConfigItem<Boolean> isUseHevc = new ConfigItem<Boolean>(true);
		
		public static ConfigItem<Integer> captureMode = new ConfigItem<Integer>(2);	//截图使用的模式
		
		public static ConfigItem<Integer> buffferTimeout1080 = new ConfigItem<Integer>(50000);
		public static ConfigItem<Integer> bufferTimeout1080Below = new ConfigItem<Integer>(35000);
	
		public static ConfigItem<Boolean> isUseNewDefSwitch = new ConfigItem<Boolean>(false);
	
		public static ConfigItem<Boolean> isUseLogo = new ConfigItem<Boolean>(true);  //是否显示logo
		public static ConfigItem<Boolean> isOnlyAudioSupport = new ConfigItem<Boolean>(false);  //true则只能播音频
		public static ConfigItem<Boolean> isAllowResetLogo = new ConfigItem<Boolean>(false);  //是否可以reset logo
		
		//美颜
		public static ConfigItem<Boolean> useBeautifyFace = new ConfigItem<Boolean>(false);
		
		public static ConfigItem<Boolean> useProxy = new ConfigItem<Boolean>(true); // 是否使用HttpProxy加速
		
		public static ConfigItem<Boolean> liveUseProxy = new ConfigItem<Boolean>(true); // 直播是否使用HttpProxy加速
		public static ConfigItem<Boolean> setDisplayMulTimesSurfaceCreate = new ConfigItem<Boolean>(false);
		
		public static ConfigItem<Boolean> resetDelView = new ConfigItem<Boolean>(true); //switchBack 播放失败时，是否重置UI。
		
	}
	
	/**
	 * Plain strings rather than ConfigItems, so no JSON parse touches them. The static block
	 * copies them into the T, V, U and W fields of AdConfigHolder.defaultAdConfig when
	 * CaptureSupport.enabled is true.
	 */
	public static class PlayerTypes {
		//各个规格的播放器选型
		public static String typeT = "system";
		public static String typeV = "soft_self";
		public static String typeW = "system";
		public static String typeU = "system";
	}

	/**
	 * Each public static ConfigItem field here is a player_config JSON key. parseConfigObject
	 * looks each field up by its exact name and picks the parser from the item's type argument, so
	 * renaming a field changes the key it accepts. Only Long, Integer, Boolean, String and Double
	 * items are parsed; any other type argument is logged and the item keeps its default.
	 */
	public static class PlayerConfig {
		public static ConfigItem<String> live_fmt = new ConfigItem<String>("hls");
		public static ConfigItem<String> vod_fmt = new ConfigItem<String>("auto");
		public static ConfigItem<String> live_player = new ConfigItem<String>("self");
		public static ConfigItem<String> vod_player = new ConfigItem<String>("auto");
		public static ConfigItem<String> loop_player = new ConfigItem<String>("system");
		public static ConfigItem<String> hevc_player = new ConfigItem<String>("self");

		public static ConfigItem<Boolean> is_ad_on = new ConfigItem<Boolean>(true, 1);
		public static ConfigItem<Boolean> player_use_C_Version = new ConfigItem<Boolean>(false);

		public static ConfigItem<Integer> vod_device_level = new ConfigItem<Integer>(0);

		public static ConfigItem<Integer> buffer_pool_avgSize = new ConfigItem<Integer>(150);
		public static ConfigItem<Integer> buffer_pool_higSize = new ConfigItem<Integer>(300);
		public static ConfigItem<Integer> buffer_pool_liveStreaming = new ConfigItem<Integer>(250);
		public static ConfigItem<Integer> buffer_pool_ad = new ConfigItem<Integer>(600);
		//定义点播预下载的buffer大小
		public static ConfigItem<Integer> preload_buffer_size_vod = new ConfigItem<Integer>(5);//默认5m
		public static ConfigItem<Integer> preload_buffer_size_livestreaming = new ConfigItem<Integer>(20);

		public static ConfigItem<Integer> post_seek_search_range = new ConfigItem<Integer>(12);
		public static ConfigItem<Integer> ad_post_seek_search_range = new ConfigItem<Integer>(100);

		public static ConfigItem<Integer> max_retry_times = new ConfigItem<Integer>(5);
		public static ConfigItem<Integer> max_play_timeout = new ConfigItem<Integer>(5);

		public static ConfigItem<Boolean> is_force_ha = new ConfigItem<Boolean>(false);
		public static ConfigItem<String> ha_test_list = new ConfigItem<String>("ha_auto");
		public static ConfigItem<String> ha_omx_blacklist = new ConfigItem<String>("");
		public static ConfigItem<String> ha_stagefright_blacklist = new ConfigItem<String>("");
		public static ConfigItem<String> ha_mediacodec_blacklist = new ConfigItem<String>("");
		public static ConfigItem<Integer> ha_crash_retry_interval= new ConfigItem<Integer>(30);
		public static ConfigItem<Integer> ha_crash_retry_count = new ConfigItem<Integer>(2);
		public static ConfigItem<Integer> ha_crash_reset_interval = new ConfigItem<Integer>(100);

		public static ConfigItem<Boolean> is_ad_use_ha = new ConfigItem<Boolean>(true);
		public static ConfigItem<Boolean> is_mid_ad_use_ha = new ConfigItem<Boolean>(true);
		public static ConfigItem<Integer> min_buffering_time = new ConfigItem<Integer>(1000);
		public static ConfigItem<Integer> max_buffering_time = new ConfigItem<Integer>(8000);

		public static ConfigItem<Integer> encrypt_ver = new ConfigItem<Integer>(20739);
		public static ConfigItem<Integer> mediacodec_inputbuffer_timeout = new ConfigItem<Integer>(20);
		public static ConfigItem<Integer> mediacodec_outputbuffer_timeout = new ConfigItem<Integer>(20);
		public static ConfigItem<Integer> ha_max_err = new ConfigItem<Integer>(30);

		public static ConfigItem<Integer> primary_url_retry_times = new ConfigItem<Integer>(1);
		public static ConfigItem<Integer> bak_url_retry_times = new ConfigItem<Integer>(1);
		public static ConfigItem<Integer> max_retry_times_once = new ConfigItem<Integer>(2);

		public static ConfigItem<Integer> ad_primary_url_retry_times = new ConfigItem<Integer>(0);
		public static ConfigItem<Integer> ad_bak_url_retry_times = new ConfigItem<Integer>(0);
		public static ConfigItem<Integer> ad_max_retry_times_once = new ConfigItem<Integer>(0);

		public static ConfigItem<Boolean> is_allow_preload_video = new ConfigItem<Boolean>(true);
		public static ConfigItem<Boolean> is_allow_preload_postrollad = new ConfigItem<Boolean>(true);
		public static ConfigItem<Boolean> is_allow_system_2_self = new ConfigItem<Boolean>(true);
		public static ConfigItem<Boolean> is_allow_self_2_system = new ConfigItem<Boolean>(false);

		public static ConfigItem<Integer> live_process_report_sample = new ConfigItem<Integer>(100);
		public static ConfigItem<Integer> log_auto_upload_sample = new ConfigItem<Integer>(0);//default close
		public static ConfigItem<Integer> log_auto_update_error_code = new ConfigItem<Integer>(0);//0 means all  negative means close

		//ad config
		//0 without alert; 1. alert; 2. Toast
		public static ConfigItem<Integer> download_type = new ConfigItem<Integer>(3);

		public static ConfigItem<Boolean> is_dolby_on = new ConfigItem<Boolean>(true);

		public static ConfigItem<Integer> least_buffer_size_for_seeking = new ConfigItem<Integer>(0);

		//是否使用硬解aac
		public static ConfigItem<Boolean> is_use_aac_ha = new ConfigItem<Boolean>(false);
		//是否使用硬解dolby
		public static ConfigItem<Boolean> is_use_dolby_ha = new ConfigItem<Boolean>(true);
		//is_use_proxy == true proxy is used; == false proxy is not used
		public static ConfigItem<Boolean> use_proxy = new ConfigItem<Boolean>(true);
		public static ConfigItem<Boolean> live_use_proxy = new ConfigItem<Boolean>(true);
		
		public static ConfigItem<Integer> start_delay_time = new ConfigItem<Integer>(0); //设置播放延迟一段时间

		/**
		 * 是否需要截图，如果是1则先截图然后释放资源，如果是2则释放资源后截图
		 */
		public static ConfigItem<Integer> captureMode = new ConfigItem<Integer>(3);
		
		/**
		 * 60 * 1000 gives 60000, matching the 60 s in the trailing comment.
		 */
		public static ConfigItem<Integer> on_completion_threshold = new ConfigItem<Integer>(60 * 1000); //60s 播放多长时间后在onCmpletion不启动自动播放下一个元素，而是进入卡住检测。

		/**
		 * A single comma-separated string. A player_config value replaces the whole string through
		 * optString rather than adding to it.
		 */
		public static ConfigItem<String> crash_upload_log_keys = new ConfigItem<String>("PlayerCore,TxCodec,MediaCodec,stagefright,HWDec,qqlive.mediaplayer");

		public static ConfigItem<Boolean> check_buffer_by_position = new ConfigItem<Boolean>(true);

		public static ConfigItem<Boolean> is_use_neonso_for_arch64 = new ConfigItem<Boolean>(true);

		public static ConfigItem<Integer> java_cgi_fenpian_size = new ConfigItem<Integer>(10); //流量节约

		public static ConfigItem<Boolean> sys_player_asyn_stop= new ConfigItem<Boolean>(true);

		//是否使用h265
		public static ConfigItem<Boolean> is_use_hevc = new ConfigItem<Boolean>(true);
		//要使用硬件解码的h265码率的目标清晰度，当前支持sd、msd、hd、shd、uhd、fhd
		public static ConfigItem<Integer> hevclv = new ConfigItem<Integer>(0);
		public static ConfigItem<Integer> download_hevclv = new ConfigItem<Integer>(0);
		public static ConfigItem<Integer> mediacodec_retry_times = new ConfigItem<Integer>(0); //为0的话不使用硬解
		//第三方硬解使用自己的重试次数默认为2
		public static ConfigItem<Integer> use_self_max_retry = new ConfigItem<Integer>(2);

		public static ConfigItem<Boolean> is_need_update_crash_log = new ConfigItem<Boolean>(true);
		public static ConfigItem<String> update_log_endtime = new ConfigItem<String>("1546721986");
		public static ConfigItem<String> update_log_duration = new ConfigItem<String>("");
		//当开始时间为0时，从现在开始采集，当到达结束时间时停止采集
		public static ConfigItem<String> update_log_starttime = new ConfigItem<String>("0");
		public static ConfigItem<Integer> audio_render_queue_size = new ConfigItem<Integer>(10);
		//0为openAL
		public static ConfigItem<Integer> audio_render_type = new ConfigItem<Integer>(0);
		public static ConfigItem<Boolean> is_allow_switch_2_soft_in_ffmpeg = new ConfigItem<Boolean>(true);
		public static ConfigItem<Boolean> is_allow_switch_2_soft_in_mgr = new ConfigItem<Boolean>(false);

		//允许多次调用通知surface刷新
		public static ConfigItem<Boolean> set_display_mul_times_surfaceCreate = new ConfigItem<Boolean>(false);
		//允许多次调用绑定surface
		public static ConfigItem<Boolean> set_display_mul_times_surfacechange = new ConfigItem<Boolean>(false);

		//是否使用在系统_setDataSource时setDisplay
		public static ConfigItem<Boolean> system_player_set_surface_on_open = new ConfigItem<Boolean>(true);

		public static ConfigItem<Boolean> hls_keep_alive = new ConfigItem<Boolean>(false);
		
		//是否记录样本差值，用于后期算法优化，默认打开
		public static ConfigItem<Boolean> is_calculate_sample_diff = new ConfigItem<Boolean>(true);

		public static ConfigItem<Boolean> reset_del_view = new ConfigItem<Boolean>(true);	//switchBack 播放失败时，是否重置UI。
		public static ConfigItem<Boolean> is_deal_eof = new ConfigItem<Boolean>(true);

		//是否在剧集联播时首次缓冲阶段不要stop播放器
		public static ConfigItem<Boolean> is_not_stop_on_early_stage = new ConfigItem<Boolean>(false);
		//是否使用本地的CGI 缓存
		public static ConfigItem<Boolean> is_use_cgi_cache_for_vod = new ConfigItem<Boolean>(true);
		public static ConfigItem<Integer> cgi_cache_save_time_for_vod = new ConfigItem<Integer>(7200); //默认2小时，单位秒

		public static ConfigItem<Boolean> is_use_cgi_cache_for_live = new ConfigItem<Boolean>(false);
		public static ConfigItem<Integer> cgi_cache_save_time_for_live = new ConfigItem<Integer>(600); //默认10mins，单位秒

		//是否支持使用的切换清晰度接口
		public static ConfigItem<Boolean> is_use_new_def_switch = new ConfigItem<Boolean>(false);

		//ffmpeg是否使用缓存
		public static ConfigItem<Boolean> enable_ffmpeg_cache = new ConfigItem<Boolean>(false);
		//default is 20M ,configurable
		public static ConfigItem<Integer> max_cache_size_byte = new ConfigItem<Integer>(20*1024*1024);
		//差值误差百分比，超过则使用外部的时长
		public static ConfigItem<Integer> duration_error_ignore_ratio = new ConfigItem<Integer>(15);

		public static ConfigItem<Integer> report_log = new ConfigItem<Integer>(0);
		public static ConfigItem<Integer> report_log_first_loading_time_max = new ConfigItem<Integer>( 30000);//拖动loading上报阈值
		public static ConfigItem<Integer> report_log_second_buffering_times_max = new ConfigItem<Integer>(1);//第二次卡顿上报阈值

		public static ConfigItem<Integer> need_take_sample = new ConfigItem<Integer>(0);

		public static ConfigItem<Boolean> mediacodec_set_input_buffer_size = new ConfigItem<Boolean>(false);
		//是否采用opengl大作用是绘制有效区域
		public static ConfigItem<Boolean> is_mediacodec_use_opengl = new ConfigItem<Boolean>(false);
		
		//采用硬解在切换极速版和超清时是否执行释放硬解，为防止清晰度列表不联动
		public static ConfigItem<Boolean> ha_stop_call_flush = new ConfigItem<Boolean>(false);

		public static ConfigItem<Boolean> enable_multi_decode_thread = new ConfigItem<Boolean>(true);

		//  下载视频VINFO 间隔
		public static ConfigItem<Integer> fetch_loop_vinfo_delay_time = new ConfigItem<Integer>(3000);

		public static ConfigItem<Integer> system_max_retry = new ConfigItem<Integer>(2);
		public static ConfigItem<Integer> system_max_retry_hevc = new ConfigItem<Integer>(2);
		//缓冲超时时间，如果是0表示不开启卡住检测
		public static ConfigItem<Integer> buffer_timeout_1080 = new ConfigItem<Integer>(0); //默认不启动卡住检测
		public static ConfigItem<Integer> buffer_timeout_1080_below = new ConfigItem<Integer>(18000);
		//开启onCompletion自seek的延迟时间，默认2000ms
		public static ConfigItem<Long> start_auto_seek_delay_time = new ConfigItem<Long>(2000L);
		// checkPreparing时间间隔
		public static ConfigItem<Integer> time_interval_checkpreparing = new ConfigItem<Integer>(25 * 1000);
		public static ConfigItem<Boolean> hls_v3_2_v2 = new ConfigItem<Boolean>(false);
		//代理检查异常后重试的次数
		public static ConfigItem<Integer> proxy_check_exception_player_retry_times = new ConfigItem<Integer>(1);
		//是否允许代理检查异常
		public static ConfigItem<Boolean> is_allow_proxy_check_exception = new ConfigItem<Boolean>(true);
		
		//force_definition应该只会是"fhd,hd,shd,msd,sd,uhd" (注意这里必须是小写，后台也必须是小写)之一，
		//或者是auto, standard, fluency, smartfluency, opensl这些自动档位.
		//auto表示自动档位，客户端根据权值运算来获取实际档位请求vinfo；
		//standard表示使用标准档位，服务器会调用其中一种档位；
		//fluency表示使用极速档位，目前极速档位代表着msd，但是实际上也有不代表极速的情况
		//smartfluency表示使用流畅档位；
		//opensl 表示使用opensl解码.
		//服务器端加默认值是空串，表示auto. 默认值为空串
		public static ConfigItem<String> force_definition = new ConfigItem<String>("");
		//此开关控制是否允许减档
		public static ConfigItem<Boolean> is_allow_decreases_definition = new ConfigItem<Boolean>(false);
		//是否加载本地的防盗链
		public static ConfigItem<Boolean> is_allow_load_local_strategy = new ConfigItem<Boolean>(false);
		//self_soft_hevc_definition，表示自研软解播放hmedia编码视频的默认清晰度，hmedia编码的视频默认标识为标清，一般情况下如果通用的软解能播放标清的话，可以是否需要使用自研的软解
		public static ConfigItem<String> self_soft_hevc_definition = new ConfigItem<String>("msd");
		//self_soft_hevc_least_level只有支持的档位超过该阈值的情况下自研软解方案才会生效
		public static ConfigItem<Integer> self_soft_hevc_least_level = new ConfigItem<Integer>(16);
		//H265下载目录
		public static ConfigItem<String> preload_download_folder = new ConfigItem<String>("tencent_sdk_download");
		//log config
		public static ConfigItem<Integer> log_print_level = new ConfigItem<Integer>(40);
		//缓冲阈值
		public static ConfigItem<Integer> player_buffer_min_size = new ConfigItem<Integer>(100);
		//缓存服务类型配置
		public static ConfigItem<Integer> cache_default_service_type = new ConfigItem<Integer>(20160511);
		//缓存测试配置
		public static ConfigItem<String> preload_default_url = new ConfigItem<String>("http://test:test/test.mp4");
		//预加载多长时间
		public static ConfigItem<Integer> preload_default_time = new ConfigItem<Integer>(/*in seconds*/10);
		public static ConfigItem<Boolean> is_shouq = new ConfigItem<Boolean>(false);
		//当系统播放器播放失败时,第一次尝试使用的内核。
        //默认为空串，
        //如果使用系统播放器，则值为"self_hard" 或者 "self_soft" 或者 "media_edit"
        public static ConfigItem<String> first_try_back_player = new ConfigItem<String>("");

		//点播是否分割h264的码流
		public static ConfigItem<Boolean> is_split_h264_bitstream = new ConfigItem<Boolean>(false);
		//是否支持单独设置h264码流的config参数
		public static ConfigItem<Boolean> is_use_codec_config = new ConfigItem<Boolean>(false);

		public static ConfigItem<Integer> socket_timeout = new ConfigItem<Integer>(10000);
		public static ConfigItem<Integer> http_retry_times = new ConfigItem<Integer>(3);
		public static ConfigItem<Integer> play_info_error_retry_times = new ConfigItem<Integer>(2);
		
		//点播是否分割Cache分片文件，在切换清晰度时上报Cache文件大小不准确
		//第三方https播放视频时，是否对Cache文件分片处理，防止视频直接播放时间过长，空间占用大
		public static ConfigItem<Boolean> is_cache_video_fenpian = new ConfigItem<Boolean>(true);

		//去掉DRM请求
		public static ConfigItem<Boolean> remove_drm_request= new ConfigItem<Boolean>(false);

		//性能筛选
		public static ConfigItem<Integer> hd_hevc_least_mem=new ConfigItem<Integer>(1024);
		public static ConfigItem<Integer> hd_hevc_least_cores=new ConfigItem<Integer>(4);
		public static ConfigItem<Integer> shd_hevc_qualcomm_index=new ConfigItem<Integer>(32);
		public static ConfigItem<Integer> hd_hevc_qualcomm_index=new ConfigItem<Integer>(20);
		public static ConfigItem<Integer> shd_hevc_mtk_index=new ConfigItem<Integer>(12);
		public static ConfigItem<Integer> hd_hevc_mtk_index=new ConfigItem<Integer>(8);
		public static ConfigItem<Integer> shd_hevc_hisi_index=new ConfigItem<Integer>(8);
		public static ConfigItem<Integer> hd_hevc_hisi_index=new ConfigItem<Integer>(3);
		public static ConfigItem<Integer> shd_hevc_sumsing_index=new ConfigItem<Integer>(8);
		public static ConfigItem<Integer> hd_hevc_sumsing_index=new ConfigItem<Integer>(5);
		
		
		public static ConfigItem<Integer> self_player_crash_count_to_switch=new ConfigItem<Integer>(2);
		//是否默认使用码率上报
		public static ConfigItem<Boolean> use_ratio=new ConfigItem<Boolean>(true);
		//是否使用缓存的硬解等级
		public static ConfigItem<Boolean> is_use_cache_hwlevel=new ConfigItem<Boolean>(true);
		//上报卡顿汇总信息间隔时间，默认为0，表示不上报
		public static ConfigItem<Integer> buffer_report_interval=new ConfigItem<Integer>(0);
		//强制使用某个内核来播放，可选的值为： self_soft_ha,ijkmediaplayer,system
		public static ConfigItem<String> force_player_list=new ConfigItem<String>("");

		//是否使用LOGO
		public static ConfigItem<Boolean> is_use_logo=new ConfigItem<Boolean>(true);
		
		//允许连续相等的position次数(超过设定的次数即播放失败)
		public static ConfigItem<Integer> equal_max_times=new ConfigItem<Integer>(3);
		//检查卡顿的时间间隔(卡顿的情况下,position一直不变,达到equal_max_times就切换卡顿播放)
		public static ConfigItem<Integer> check_buffing_time=new ConfigItem<Integer>(400);
		
		public static ConfigItem<Boolean> is_only_audio_support=new ConfigItem<Boolean>(true);
		public static ConfigItem<Boolean> is_allow_reset_logo=new ConfigItem<Boolean>(false);
		
		//如果没有进入卡住检测的情况，视频播放到结束的时间间隔(即到结束时间了,如果循环播的话,再重新开始播;否则判断是否是正常结束)
		public static ConfigItem<Integer> no_buffering_interval_to_end=new ConfigItem<Integer>(5000);

		//是否使用native 的decoder
		public static ConfigItem<Boolean> is_use_native_decoder=new ConfigItem<Boolean>(false);
		public static ConfigItem<String> player_audio_render_type = new ConfigItem<String>("native_audiotrack"); // 播放端 音频 渲染方式
        public static ConfigItem<String> player_audio_decode_mode = new ConfigItem<String>("software"); //播放端 音频 解码 方式
        public static ConfigItem<Boolean> is_use_soft_decode_mode_old = new ConfigItem<Boolean>(false); //当不使用策略文件 音频解码方式时

		public static ConfigItem<Boolean> live_complete = new ConfigItem<Boolean>(false);//直播是否播到结尾
		public static ConfigItem<Boolean> seek_complete_pause = new ConfigItem<Boolean>(false);//seek后播完是否暂停
		//客户端如果正常出错,ffplay上报java层crash很多,控制这些出错不给后台发log分析
		public static ConfigItem<Boolean> is_need_update_java_crash_log= new ConfigItem<Boolean>(false);
		//java异常日志筛选
		public static ConfigItem<String> upload_java_crash_keys= new ConfigItem<String>("");
		//java异常日志上报采样
        public static ConfigItem<Integer> update_java_crash_log_sample= new ConfigItem<Integer>(10);
        
        //第x次卡顿后不上传log
        public static ConfigItem<Boolean> is_need_update_secondbuffer_log= new ConfigItem<Boolean>(false);
        //secondbuffer上报采样
        public static ConfigItem<Integer> update_secondbuffer_log_sample= new ConfigItem<Integer>(10);
        //防止某些机型so不支持,播放时打印异常的控制优化
        public static ConfigItem<Boolean> need_update_so_when_load= new ConfigItem<Boolean>(false);
        
        public static ConfigItem<Boolean> is_use_native_opengl = new ConfigItem<Boolean>(true);//采用 openGL回调方式渲染
        public static ConfigItem<Boolean> use_postprocessing_model = new ConfigItem<Boolean>(true);//是否使用基础磨皮功能
        public static ConfigItem<Boolean> use_beautifyface = new ConfigItem<Boolean>(false);//是否开启深度磨皮功能
        
       //云控是否保存用户的私人数据
        public static ConfigItem<Boolean> is_private_data_report = new ConfigItem<Boolean>(true);
        
        //开发上限
        public static ConfigItem<Integer> skip_max_frame = new ConfigItem<Integer>(50);
        public static ConfigItem<Integer> skip_internal_time = new ConfigItem<Integer>(5000);
        
        // 是否使用jce加密
        public static ConfigItem<Boolean> is_use_jce = new ConfigItem<Boolean>(true);
        
        //上传日志控制
        public static ConfigItem<Boolean> report_log_enable = new ConfigItem<Boolean>(false);//是否支持上报日志
        public static ConfigItem<Integer> report_log_sample = new ConfigItem<Integer>(0);//上报采样值
        //是否上报合集,如果关闭则不上报合集，打开TDW上报，每次单个上报
        public static ConfigItem<Boolean> upload_log_in_sets = new ConfigItem<Boolean>(true);

        //上传日志的错误码控制,依服务器配置
        public static ConfigItem<String> upload_log_errcode = new ConfigItem<String>("");
        
        //是否开异步线程
        public static ConfigItem<Boolean> is_use_handler_pool = new ConfigItem<Boolean>(true);
        
        //是否免验证
        public static ConfigItem<Boolean> omit_https_verify = new ConfigItem<Boolean>(true);
        
        //CGI是否长连接
        public static ConfigItem<Boolean> cgi_keep_alive = new ConfigItem<Boolean>(false);
        
        //切换极速版,如果超清会自动切标清是否需要强制使用硬解
        public static ConfigItem<Boolean> hevc_hd_force_software = new ConfigItem<Boolean>(false);
        
        //seekcomplte后如果在这个时间间隔内(单位为ms)没有进入bufferpause则自动play
        public static ConfigItem<Integer> seek_complete_delay = new ConfigItem<Integer>(5000);
        
        //secondbuffertime在这个时间间隔内则表明缓冲是浏览器主动缓冲，针对ios
        public static ConfigItem<Integer> secondbuffer_endtime_interval = new ConfigItem<Integer>(5000);
        
        public static ConfigItem<String> self_soft_avc_definition = new ConfigItem<String>("hd");  // 表示自研软解播放标准编码视频的默认清晰度，avc编码的视频默认标识为超清，一般情况下如果通用的软解能播放超清的话，可以是否需要使用自研的软解
        public static ConfigItem<Integer> self_soft_avc_least_level = new ConfigItem<Integer>(16);  // self_soft_avc_least_level只有支持的档位超过该阈值的情况下自研软解方案才会生效

	    public static ConfigItem<Boolean> avc_hd_force_software= new ConfigItem<Boolean>(false);  // 是否强制用avc hd档是否使用软解

	    // 用上报给mta
	    public static ConfigItem<Integer> mta_report_strategy = new ConfigItem<Integer>(1);

	    //是否使用新的秒开逻辑
	    public static ConfigItem<Boolean> switch_def_strategy_optimize = new ConfigItem<Boolean>(false);
	    
	    //第x次secondbuffer点播时检查seek点与网络初始下载点是否一致
		public static ConfigItem<Boolean> secondbuffer_check_network_enable = new ConfigItem<Boolean>(true);
		//第x次secondbuffer点播位置比例，默认是50%
		public static ConfigItem<Integer> secondbuffer_time_percent= new ConfigItem<Integer>(50);
		//第x次secondbuffer需要保证seek的位置与与当前小于60秒
		public static ConfigItem<Integer> secondbuffer_time_duration= new ConfigItem<Integer>(60);

		//是否开启多个时长上报，如果打开则卡顿上报多个时长,默认关闭
		public static ConfigItem<Boolean> vinfo_duration_enable = new ConfigItem<Boolean>(false);
		//超1080p情况下播放器首次OnPrepared时长(點播首次buffering时缓冲区检测的超时时间),单位毫秒
		public static ConfigItem<Integer> selfplayer_onprepared_timeout_1080p= new ConfigItem<Integer>(50000);
		//普通清晰度情况下播放器首次OnPrepared时长点(播首次buffering时缓冲区检测的超时时间),单位毫秒
		public static ConfigItem<Integer> selfplayer_onprepared_timeout_1080p_below= new ConfigItem<Integer>(35000);

		//是否采用硬解hevc后buffering直接切播h264到sd
		public static ConfigItem<Boolean> hevc_to_h264_to_sd= new ConfigItem<Boolean>(false);
		//是否使用字幕
		public static ConfigItem<Boolean> is_use_subtitle= new ConfigItem<Boolean>(true);
		//是否使用杜比视效，默认打开
		public static ConfigItem<Boolean> is_support_dolby_vision= new ConfigItem<Boolean>(true);
		
		//启动cgi开启子线程
		public static ConfigItem<Boolean> cgi_in_uithread = new ConfigItem<Boolean>(true);

        //是否使用新的卡顿上报格式
        public static ConfigItem<Boolean> is_use_new_vod_report = new ConfigItem<Boolean>(false);
        //是否需要全功能版，此标记必须在creat播放的过程获取
        public static ConfigItem<Boolean> is_need_fullversion_core = new ConfigItem<Boolean>(false);

		public static ConfigItem<Integer> max_retry_times_dati = new ConfigItem<Integer>(5);
		public static ConfigItem<Integer> max_play_timeout_dati = new ConfigItem<Integer>(2);
		public static ConfigItem<Boolean> is_print_log = new ConfigItem<Boolean>(true);
		public static ConfigItem<Integer> buffer_pool_livestreaming_dati = new ConfigItem<Integer>(40);
		public static ConfigItem<Integer> primary_url_retry_times_dati = new ConfigItem<Integer>(5);
		public static ConfigItem<Integer> bak_url_retry_times_dati = new ConfigItem<Integer>(1);
		public static ConfigItem<Integer> max_retry_times_once_dati = new ConfigItem<Integer>(6);
		public static ConfigItem<Boolean> mediacodec_support_hardwared = new ConfigItem<Boolean>(false);
		/**
		 * Long items, such as this one and start_auto_seek_delay_time, are read by the optLong
		 * branch of parseConfigObject.
		 */
		public static ConfigItem<Long> systemplayer_sync_timeoutms = new ConfigItem<Long>(30000L);
		
	}

	// Ad config; the field names are the JSON keys applied by reflection, so they keep their short form
	public static class a {
		/**
		 * This field is static, yet getFields still returns it. A JSON key "X" in gController or
		 * ad_config therefore sets it once for the whole class rather than on the object being
		 * filled, and new a() does not reset it.
		 */
		public static boolean X = true;
		/**
		 * The cid of a per-entry object, filled by addAdSingleConfig; getAdConfig compares it to
		 * the requested cid ignoring case. defaultAdConfig leaves it null unless a JSON key "a"
		 * sets it.
		 */
		public String a; // cid
		public boolean b = true;
		public boolean c = true;
		public boolean d = true;
		public boolean e = true;
		public boolean f = true;
		public boolean g = true;
		public boolean h = false;
		public boolean i = true;
		public boolean j = true;
		public int k = 4;
		public int l = 2;
		public int m = -1;
		public int n = -1;
		public int o = 0;
		public int p = 0;
		public int q = 36000;
		public boolean r = true;
		public int s = 0;
		public int t = 1;
		public int u = 0;
		public int v = 0;
		public boolean w = true;
		public boolean x = true;
		public boolean y = true;
		public int z = 3;
		public int A = 5;
		public int B = 1;
		public boolean C = true;
		public int D = 4;
		public int E = 120;
		public int F = 15;
		public int G = 10;
		public int H = 10;
		public String I = "";
		public boolean J = true;
		public boolean K = true;
		public boolean L = true;
		public boolean M = false;
		public boolean N = true;
		public boolean O = true;
		public boolean P = false;
		public int Q = 3;
		// download type from "gDL"
		public int R = 0;
		// regex list from "gDL"
		public List<String> S = new ArrayList<String>();

		//所有的广告类型配置
		public String T = "self";
		/**
		 * U, like T, V and W, starts as "self". The static block overwrites these from PlayerTypes
		 * when CaptureSupport.enabled is true, and JSON keys of the same names can overwrite them
		 * later.
		 */
		public String U = "self";
		public String V = "self";
		public String W = "self";
	}

	/**
	 * Shared ad state. adConfigList holds one object per non-empty cid and stays null until
	 * addAdSingleConfig first appends. defaultAdConfig receives every global merge and is what
	 * getAdConfig returns when no cid matches.
	 */
	public static class AdConfigHolder {
		public static List<a> adConfigList;
		public static a defaultAdConfig = new a();

	}

	static {
		// Runs once when MediaPlayerConfigBak is initialized, so before any of its parse methods
		// can run. References are swapped rather than values copied, so a later setValue through
		// either field changes the same object. Reassigning one of these PlayerConfig fields
		// elsewhere would break that link.
		if (CaptureSupport.enabled) {
			PlayerConfig.vod_fmt = PlayerOptions.vod_fmt;
			PlayerConfig.live_player = PlayerOptions.live_player;
			
			PlayerConfig.vod_player = PlayerOptions.vod_player;
			PlayerConfig.hevc_player = PlayerOptions.hevc_player;
			PlayerConfig.encrypt_ver = PlayerOptions.encryptVer;
			
			PlayerConfig.mediacodec_inputbuffer_timeout = PlayerOptions.mediacodecInputBufferTimeout;
			PlayerConfig.mediacodec_outputbuffer_timeout = PlayerOptions.mediacodecOutputBufferTimeout;
			PlayerConfig.is_allow_preload_video = PlayerOptions.isAllowPreloadVideo;
			PlayerConfig.is_allow_preload_postrollad = PlayerOptions.isAllowPreloadPostrollAd;
			PlayerConfig.is_use_codec_config = PlayerOptions.isUseCodecConfig;
			PlayerConfig.is_allow_decreases_definition = PlayerOptions.isAllowDecreasesDefinition;
			PlayerConfig.is_allow_load_local_strategy = PlayerOptions.isAllowLoadLocalStrategy;
			PlayerConfig.is_use_cgi_cache_for_vod = PlayerOptions.isUseCgiCacheForVod;
			PlayerConfig.is_allow_switch_2_soft_in_ffmpeg = PlayerOptions.isAllowSwitch2SoftInFfmpeg;
			PlayerConfig.is_allow_switch_2_soft_in_mgr = PlayerOptions.isAllowSwitch2SoftInMgr;
			PlayerConfig.is_use_hevc = PlayerOptions.isUseHevc;
			PlayerConfig.captureMode = PlayerOptions.captureMode;
			PlayerConfig.buffer_timeout_1080 = PlayerOptions.buffferTimeout1080;
			PlayerConfig.buffer_timeout_1080_below = PlayerOptions.bufferTimeout1080Below;
			PlayerConfig.is_use_new_def_switch = PlayerOptions.isUseNewDefSwitch;
			PlayerConfig.is_use_logo = PlayerOptions.isUseLogo;
			PlayerConfig.is_only_audio_support = PlayerOptions.isOnlyAudioSupport;
			PlayerConfig.is_allow_reset_logo = PlayerOptions.isAllowResetLogo;
			PlayerConfig.use_beautifyface = PlayerOptions.useBeautifyFace;
			PlayerConfig.use_proxy = PlayerOptions.useProxy;
			PlayerConfig.live_use_proxy = PlayerOptions.liveUseProxy;
			PlayerConfig.set_display_mul_times_surfaceCreate = PlayerOptions.setDisplayMulTimesSurfaceCreate;
			PlayerConfig.reset_del_view = PlayerOptions.resetDelView;

			// Copied by value, so later changes to the PlayerTypes strings do not reach
			// defaultAdConfig.
			AdConfigHolder.defaultAdConfig.T = PlayerTypes.typeT;
			AdConfigHolder.defaultAdConfig.V = PlayerTypes.typeV;
			AdConfigHolder.defaultAdConfig.U = PlayerTypes.typeU;
			AdConfigHolder.defaultAdConfig.W = PlayerTypes.typeW;
		}
	}

	/**
	 * Applies one parsed player JSON object at the given priority. The player_config object
	 * updates PlayerConfig items, and the ad_config object is merged into
	 * AdConfigHolder.defaultAdConfig. The two halves have separate catches, so an exception in one
	 * is logged and the other still runs. Keys missing from the JSON leave their fields untouched.
	 */
	private static void parseConfigObject(JSONObject objConfig, int priority){
		Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "ParsePlayerConfig.");
		if(objConfig.has("player_config") ) {
			// optJSONObject returns null when player_config is not a JSON object, which skips the
			// block without a log.
			JSONObject playerConfig = objConfig.optJSONObject("player_config");
			if (playerConfig != null) {
				try {
					// The class is found by its binary name string. Moving or renaming
					// PlayerConfig makes forName throw; the catch below logs that, and no player
					// key is applied.
					Class<?> playerConfigClass = Class.forName("com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak$PlayerConfig");
					Field[] flds = playerConfigClass.getFields();
					if(flds != null && flds.length > 0) {
						for (int i = 0; i < flds.length; i++) {
							Type fc = flds[i].getGenericType();
							String key = flds[i].getName();
							flds[i].setAccessible(true);
							// A missing key keeps both the item's current value and its priority.
							if (!playerConfig.has(key))//不存在该字段则跳过
								continue;
							//如果不是静态的,也不处理
							if(!Modifier.isStatic(flds[i].getModifiers())) continue;
							// Only fields with a generic type get past here. A field of any other
							// type is skipped without a log.
							if (fc instanceof ParameterizedType) {
								ParameterizedType t = (ParameterizedType) fc;
								Type[] types = t.getActualTypeArguments();
								if (types[0].equals(Long.class)) {
									// get(null) works because the field is static. Any exception
									// inside this loop reaches the outer catch and ends the loop,
									// so the fields after it keep their old values for this
									// response.
									ConfigItem<Long> item = (ConfigItem<Long>)flds[i].get(null);//如果是静态变量的话,传入对象是null
									// First gate: bit (priority - 1) of the item's source mask
									// must be set. With priority 2 the test is mask & 2, so an
									// item whose mask is 1 ignores priority-2 input but accepts
									// priority 1. The second gate needs the incoming priority to
									// be at least the item's stored one. Once an item reports
									// priority 2, later priority-1 refreshes leave it alone, while
									// input of equal priority overwrites.
									if ((item.getSourceMask() & (1 << (priority - 1))) == 0) continue;
									if (priority >= item.getPriority()) {
										item.setPriority(priority);
										// The current value is optLong's fallback, so a present
										// but unconvertible value keeps the old one. The priority
										// is raised even then, because setPriority runs first.
										long defaultL = item.getValue();
										item.setValue(playerConfig.optLong(key, defaultL));
									}
								}else if(types[0].equals(Integer.class)){
									// Same two gates as the Long branch. The same pattern repeats
									// for the Boolean, String and Double branches.
									ConfigItem<Integer> item = (ConfigItem<Integer>)flds[i].get(null);
									if ((item.getSourceMask() & (1 << (priority - 1))) == 0) continue;
									if (priority >= item.getPriority()) {
										item.setPriority(priority);
										int defaultV = item.getValue();
										item.setValue(playerConfig.optInt(key, defaultV));
									}
								} else if(types[0].equals(Boolean.class)){
									ConfigItem<Boolean> item = (ConfigItem<Boolean>)flds[i].get(null);
									if ((item.getSourceMask() & (1 << (priority - 1))) == 0) continue;
									if (priority >= item.getPriority()) {
										item.setPriority(priority);
										Boolean defaultV = item.getValue();
										item.setValue(playerConfig.optBoolean(key, defaultV));
									}
								} else if(types[0].equals(String.class)){
									ConfigItem<String> item = (ConfigItem<String>)flds[i].get(null);
									if ((item.getSourceMask() & (1 << (priority - 1))) == 0) continue;
									if (priority >= item.getPriority()) {
										item.setPriority(priority);
										String defaultV = item.getValue();
										item.setValue(playerConfig.optString(key, defaultV));
									}
								}
								else if(types[0].equals(Double.class)){
									ConfigItem<Double> item = (ConfigItem<Double>)flds[i].get(null);
									if((item.getSourceMask() & (1 << (priority - 1))) == 0) continue;
									if(priority >= item.getPriority()) {
										item.setPriority(priority);
										double defaultD = item.getValue();
										item.setValue(playerConfig.optDouble(key, defaultD));
									}
								}
								else{
									Logger.log("MediaPlayerConfigBak.java", 0, 50, "MediaPlayerMgr", "ParsePlayerConfig this type is not parsed:" + fc);
								}
							}
						}
					}
				}catch (Exception ex) {
					Logger.log("MediaPlayerConfigBak.java", 0, 10, "MediaPlayerMgr", "parsePlayerConfig()" + ex.toString());
				}
			}
		}
		
		// Merged into defaultAdConfig with no priority or mask check, so whichever source applies
		// last wins. Per-cid entries in adConfigList are not touched here.
		if (objConfig.has("ad_config")) {
            Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "ParseAdConfig:" + objConfig.toString());
            JSONObject jsonAdConfigObj = objConfig.optJSONObject("ad_config");
            if (jsonAdConfigObj != null) {
            	try {
            		// Same lookup by name string as above: the nested class must keep the binary
            		// name ending in $a for these keys to apply.
            		Class<?> adConfigClass = Class.forName("com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak$a");
            		Field[] fields = adConfigClass.getFields();
            		if (fields != null && fields.length > 0) {
            			for (int i = 0; i < fields.length; i++) {
            				// Dispatches on the primitive field type. The List field S matches no
            				// branch, so an "S" key is logged as unparsed and ad_config cannot set
            				// the regex list.
            				Class<?> type = fields[i].getType();
            				String key = fields[i].getName();
            				fields[i].setAccessible(true);
            				if (jsonAdConfigObj.has(key)) { // 存在该字段
        						if (type.equals(long.class)) {
        							long defaultL = fields[i].getLong(AdConfigHolder.defaultAdConfig);
        							fields[i].setLong(AdConfigHolder.defaultAdConfig, jsonAdConfigObj.optLong(key, defaultL));
        						} else if (type.equals(int.class)) {
        							int defaultV = fields[i].getInt(AdConfigHolder.defaultAdConfig);
        							fields[i].setInt(AdConfigHolder.defaultAdConfig, jsonAdConfigObj.optInt(key, defaultV));
        						} else if (type.equals(boolean.class)) {
        							boolean defaultV = fields[i].getBoolean(AdConfigHolder.defaultAdConfig);
        							fields[i].setBoolean(AdConfigHolder.defaultAdConfig, jsonAdConfigObj.optBoolean(key, defaultV));
        						} else if (type.equals(String.class)) {
        							String defaultV = (String) fields[i].get(AdConfigHolder.defaultAdConfig);
        							fields[i].set(AdConfigHolder.defaultAdConfig, jsonAdConfigObj.optString(key, defaultV));
        						} else if (type.equals(double.class)) {
        							double defaultD = fields[i].getDouble(AdConfigHolder.defaultAdConfig);
        							fields[i].setDouble(AdConfigHolder.defaultAdConfig, jsonAdConfigObj.optDouble(key, defaultD));
        						} else {
        							Logger.log("MediaPlayerConfigBak.java", 0, 50, "MediaPlayerMgr", "ParseAdConfig this type is not parsed:" + type);
        						}
            				}
            			}
            		}
            	}catch (Exception ex) {
            		Logger.log("MediaPlayerConfigBak.java", 0, 10, "MediaPlayerMgr", "parsePlayerConfig()" + ex.toString());
            	}
            }
		}
	}

	/**
	 * Replaces the ad configuration from one response string. Invalid JSON or a non-zero ret
	 * leaves every earlier setting in place; otherwise adConfigList is emptied and rebuilt from
	 * adver_list. defaultAdConfig is not reset first, so global settings from earlier responses
	 * persist wherever the new response omits a key.
	 */
	private static void parseAdConfig(String jsonData) {
		Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "ParseAdConfig : "+jsonData);
        try {
            if (!isValidAdJson(jsonData)) {
            	Logger.log("MediaPlayerConfigBak.java", 0, 10, "MediaPlayerMgr", "ParseAdConfig not valid: ");
                return;
            }
            // String.replace removes every occurrence of the prefix, not only the leading one.
            if(jsonData.startsWith("QZOutputJson=")){
        		jsonData = jsonData.replace("QZOutputJson=", "");
        	}
        	JSONObject jsonObj = new JSONObject(jsonData);
			// The list is cleared before adver_list is checked. A valid response without that
			// array, or one where getJSONArray throws, therefore leaves the per-cid list empty,
			// and getAdConfig falls back to the default for every cid.
			if (AdConfigHolder.adConfigList != null) AdConfigHolder.adConfigList.clear();
            if (jsonObj.has("adver_list")) {
            	JSONArray adArray = jsonObj.getJSONArray("adver_list");
                for(int i = 0; i < adArray.length(); i++){
                	JSONObject adObj = (JSONObject)adArray.opt(i);
                	// Entries that are not objects or have no cid key are skipped. An empty cid
                	// value sends the entry to the global merge.
                	if (adObj != null && adObj.has("cid")) {
                        String cid = adObj.getString("cid");
                        if(TextUtils.isEmpty(cid)){
                        	addAdGlobalConfig(adObj);	
                        }else{
                        	addAdSingleConfig(adObj);
                        }
                	}
                }
            } else {
            	Logger.log("MediaPlayerConfigBak.java", 0, 10, "MediaPlayerMgr", "ParseAdConfig not adver list ");
			}
            
        } catch (JSONException ex) {
        	Logger.log("MediaPlayerConfigBak.java", 0, 10, "MediaPlayerMgr", "ParseAdConfig exception: " + ex.toString());
        }     
    }

	/**
	 * Throttled, asynchronous ad refresh. Example: calls at t = 0, 5 s and 9 s start tasks only at
	 * 0 and 9 s, because 5000 is not above 8000 while 9000 is. The stamp is set before the task
	 * runs, so a failed fetch still blocks retries for 8 seconds.
	 */
	public static void updateAdConfig() {
		try {
			long curTime = System.currentTimeMillis();
			long delta = curTime - last_ad_update_time;
			if (delta > 8 * 1000) {//8秒最多更新一次
				last_ad_update_time = curTime;
				// If execute itself throws, the outer catch logs it, and the stamp has already
				// been updated.
				ScheduledExecutor.pool.execute(new Runnable() {
					@Override
					public void run() {
						//从本地文件加载配置信息
						if (!adConfigLoaded && TencentVideo.getApplicationContext() != null) {
							String localAdConfig = LocalConfigStore.readAdConfig(TencentVideo.getApplicationContext());//读取本地配置文件
							Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "[getAdConfig]localAdConfig = " + localAdConfig);
							if (!TextUtils.isEmpty(localAdConfig)) {
								try {
									parseAdConfig(localAdConfig);
								} catch (Throwable ex) {
									Logger.logException("MediaPlayerMgr", ex);
								}
							}
							adConfigLoaded = true;
						}
						//从cgi拉取配置信息
						String adConfigUrl = TencentVideo.configUrlProvider.getAdConfigUrl();
						Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "adConfigUrl = " + adConfigUrl);
						try {
							// The network copy is saved before it is parsed, so a response that
							// fails to parse is still what a later local read returns. With no
							// application context the result is neither saved nor parsed.
							String result = ConfigFetcher.fetch(309, adConfigUrl);
							Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "adConfigUrl result= " + result);
							if (!TextUtils.isEmpty(result) && TencentVideo.getApplicationContext() != null) {
								//更新到本地文件
								LocalConfigStore.saveAdConfig(TencentVideo.getApplicationContext(), result);
								//解析json,读取配置信息
								parseAdConfig(result);
							}
						} catch (Throwable ex) {
							// Only JSONException is reported through HttpReporter; other
							// throwables are only logged with the URL.
							if (ex instanceof JSONException) {
								HttpReporter.reportThrowable(310, adConfigUrl, ex, true, 1);
							}
							Logger.log("MediaPlayerConfigBak.java", 0, 20, "MediaPlayerMgr", "throw exception while update ad config. adConfigUrl = " + adConfigUrl);
						}
					}
				});
			}
		} catch (Throwable ex) {
			Logger.log("MediaPlayerConfigBak.java", 0, 20, "MediaPlayerMgr", "throw exception while asyn update ad config, " + ex.toString());
		}
    }

	/**
	 * Throttled, asynchronous player refresh with the same 8-second rule as updateAdConfig. Each
	 * run applies the local copy at priority 1, then fetches, saves and applies the network copy
	 * at priority 1. Where both carry a key, the network value overwrites the local one. Unlike
	 * the ad task, this one rereads the local file on every run.
	 */
	public static void updatePlayerConfig() {
	    try {
			long curTime = System.currentTimeMillis();
			long delta = curTime - last_player_update_time;
			if (delta > 8 * 1000) {//8秒最多更新一次
				last_player_update_time = curTime;
				ScheduledExecutor.pool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// Any throwable in the local steps is caught by the handler after
							// them, and the network fetch below still runs.
							String localPlayerConfig = LocalConfigStore.readPlayerConfig(TencentVideo.getApplicationContext());
							Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "[PlayerConfig]localPlayerConfig = " + localPlayerConfig);
							if (!TextUtils.isEmpty(localPlayerConfig)) {
								try {
									JSONObject jsonObj = new JSONObject(localPlayerConfig);
									if(jsonObj.has("player_config")) {
										JSONObject objConfig = jsonObj.optJSONObject("player_config");
										//读本地磁盘配置文件时,仅读取是否加载本地防盗链开关配置项(is_allow_load_local_strategy)
										if (objConfig != null && objConfig.has("is_allow_load_local_strategy")) {
											// Set directly, bypassing the mask and priority gates,
											// because the strategy step below must see the saved
											// flag before the full local apply runs. A key that is
											// present but unconvertible gives false.
											PlayerConfig.is_allow_load_local_strategy.setValue(objConfig.optBoolean("is_allow_load_local_strategy", false));
										}
									}
								} catch (Exception ex) {
									Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "is_allow_load_local_strategy, " + ex.toString());
								}
							}

							//从本地文件加载防盗链配置
							if (PlayerConfig.is_allow_load_local_strategy.getValue()) {
								try {
									Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "is_allow_load_local_strategy ");
									int hwLevel = DeviceInfo.getHwLevel(TencentVideo.getApplicationContext());
									// A failure while parsing strategies is logged and does not
									// stop the config apply below.
									StrategyParser.parseStrategies(hwLevel);
								} catch (Throwable ex) {
									Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "parseStrategys(), " + ex.toString());
								}
							}

							if (!TextUtils.isEmpty(localPlayerConfig)) {
								// Local copy at priority 1. A JSONException here goes to the catch
								// that ends the local block, not to the fetch catch.
								applyPlayerConfig(localPlayerConfig, 1);
							}
						} catch (Throwable ex) {
							Logger.log("MediaPlayerConfigBak.java", 0, 20, "MediaPlayerMgr", "throw exception while update player config,  " + ex);
						}
						//从cgi拉取配置信息
						String playerConfigUrl = TencentVideo.configUrlProvider.getPlayerConfigUrl();
						Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "playerConfigUrl = " + playerConfigUrl);
						try {
							String result = ConfigFetcher.fetch(243, playerConfigUrl);
							Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "playerConfigUrl result= " + result);
							// An empty result is ignored, keeping whatever the local copy set.
							if(!TextUtils.isEmpty(result))
							{
								// Unlike the ad task, a null context only skips saving; the result
								// is still applied.
								if (TencentVideo.getApplicationContext() != null) {
									//更新到本地文件
									LocalConfigStore.savePlayerConfig(TencentVideo.getApplicationContext(), result);
								}
								//解析json,读取配置信息
								applyPlayerConfig(result, 1);
							}
						} catch (Exception ex) {
							// Only JSONException is reported; other exceptions are logged with the
							// URL.
							if (ex instanceof JSONException) {
								HttpReporter.reportThrowable(244, playerConfigUrl, ex, true, 1);
							}
							Logger.log("MediaPlayerConfigBak.java", 0, 20, "MediaPlayerMgr", "throw exception while update player config. playerConfigUrl = " + playerConfigUrl);
						}
					}
				});
			}
		} catch (Throwable ex) {
			Logger.log("MediaPlayerConfigBak.java", 0, 20, "MediaPlayerMgr", "throw exception while asyn update player config, " + ex.toString());
		}
	}

	/**
	 * Applies one player-config response. Being synchronized on the class, it serializes the two
	 * refresh tasks and applyPlayerConfigAsync, so their reads and writes of item priorities do
	 * not interleave. A JSONException from the constructor, getString or getInt propagates before
	 * parseConfigObject runs, so the ConfigItems and the downstream consumers do not see that
	 * response.
	 */
	private static synchronized void applyPlayerConfig(String jsonData,int priority) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonData);
		//从json读取guid,保持最新的guid进行后续请求
		if(jsonObj.has("guid")){
			String guid =  jsonObj.getString("guid");
			// A guid is stored and saved only when it differs from the current one, so repeated
			// identical responses cause no write.
			if(!guid.equals(TencentVideo.getStaGuid())){
				TencentVideo.setStaGuid(guid, false);
				DeviceInfo.saveGuid(TencentVideo.getApplicationContext(),guid);
				Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "[synGetPlayerConfig] guid = "+guid);
			}
		}
		if (jsonObj.has("player_confid")) {
			// getInt throws when player_confid cannot be read as an int, which aborts the whole
			// apply.
			int playerConfid = jsonObj.getInt("player_confid");
			TencentVideo.setPlayerConfId(playerConfid);
		}
		// Set through setValue directly, ignoring priority. parseConfigObject only looks at keys
		// inside player_config, so a top-level need_take_sample reaches the item only here.
		if (jsonObj.has("need_take_sample")) {
			int need_take_sample = jsonObj.optInt("need_take_sample");
			PlayerConfig.need_take_sample.setValue(need_take_sample);
		}
		//解析
		parseConfigObject(jsonObj, priority);
		// Each consumer gets the raw string rather than the parsed object. They run only after
		// parsing succeeded, and in this order.
		UpdateLibHelper.setServerConfig(jsonData, TencentVideo.getApplicationContext());
        ProxyConfig.getInstance().setUpdateModuleConfig(jsonData);
      //设置ProxyConfig中serverConfig字段
		ProxyConfig.getInstance().setServerConfig(jsonData);
		ConfigDispatcher.dispatch(jsonData);
	}

	/**
	 * Queues the string to be applied at priority 2, the higher of the two priorities used here.
	 * Items that accept it then ignore later priority-1 refreshes from updatePlayerConfig. A
	 * JSONException is logged and the string is dropped.
	 */
	public static void applyPlayerConfigAsync(final String jsonData) {
		ScheduledExecutor.pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					applyPlayerConfig(jsonData, 2);
				} catch (JSONException e) {
					Logger.logException("MediaPlayerMgr", e);
				}
			}
		});
	}

	/**
	 * Merges the entry with an empty cid into defaultAdConfig. Each gController key that matches a
	 * field of a overwrites that field, then gDL sets R and appends to S. S is appended to, not
	 * replaced, so each merge adds its regexList strings to those already present.
	 */
	private static void addAdGlobalConfig(JSONObject objConfig) {
        Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "addAdGlobalConfig");
        if (objConfig != null && objConfig.has("gController")) {
            JSONObject gObj = objConfig.optJSONObject("gController");
            if (gObj != null) {
            	try {
            		Class<?> adConfigClass = Class.forName("com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak$a");
            		Logger.log("MediaPlayerConfigBak.java", 0, 20, "MediaPlayerMgr", "addAdGlobalConfig() (playerConfigClass == null):" + (adConfigClass == null));
            		Field[] flds = adConfigClass.getFields();
            		if (flds != null && flds.length > 0) {
            			for (int i = 0; i < flds.length; i++) {
            				Class<?> type = flds[i].getType();
            				String key = flds[i].getName();
            				flds[i].setAccessible(true);
            				// Absent keys keep their earlier values, so gController merges build
            				// up across responses.
            				if (gObj.has(key)) { // 存在该字段
        						if (type.equals(long.class)) {
        							long defaultL = flds[i].getLong(AdConfigHolder.defaultAdConfig);
        							flds[i].setLong(AdConfigHolder.defaultAdConfig, gObj.optLong(key, defaultL));
        						} else if (type.equals(int.class)) {
        							int defaultV = flds[i].getInt(AdConfigHolder.defaultAdConfig);
        							flds[i].setInt(AdConfigHolder.defaultAdConfig, gObj.optInt(key, defaultV));
        						} else if (type.equals(boolean.class)) {
        							boolean defaultV = flds[i].getBoolean(AdConfigHolder.defaultAdConfig);
        							flds[i].setBoolean(AdConfigHolder.defaultAdConfig, gObj.optBoolean(key, defaultV));
        						} else if (type.equals(String.class)) {
        							String defaultV = (String) flds[i].get(AdConfigHolder.defaultAdConfig);
        							flds[i].set(AdConfigHolder.defaultAdConfig, gObj.optString(key, defaultV));
        						} else if(type.equals(double.class)){
									double defaultD = flds[i].getDouble(AdConfigHolder.defaultAdConfig);
									flds[i].setDouble(AdConfigHolder.defaultAdConfig, gObj.optDouble(key, defaultD));
								} else {
        							Logger.log("MediaPlayerConfigBak.java", 0, 20, "MediaPlayerMgr", "addAdGlobalConfig() this type is not parsed:" + type);
        						}
            				}
            			}
            		}
            	}catch (Exception ex) {
            		Logger.log("MediaPlayerConfigBak.java", 0, 10, "MediaPlayerMgr", "parsePlayerConfig()" + ex.toString());
            	}
            }
		}
        
        // A separate try, so a failure here keeps the gController values already written.
        // getJSONObject throws when gDL is not an object, and a bad regexList element stops the
        // loop after the earlier strings were added.
        try {
        	if (objConfig != null && objConfig.has("gDL")) {
				if (objConfig.getJSONObject("gDL").has("type")) {
					AdConfigHolder.defaultAdConfig.R = objConfig.getJSONObject("gDL").getInt("type");
                }
                if (objConfig.getJSONObject("gDL").has("regexList")) {
                    JSONArray rList = objConfig.getJSONObject("gDL").getJSONArray("regexList");
					for (int r = 0; r < rList.length(); r++) {
						AdConfigHolder.defaultAdConfig.S.add(rList.getString(r));
					}
                }
            }
        } catch (Exception ex) {
        	Logger.log("MediaPlayerConfigBak.java", 0, 10, "MediaPlayerMgr", "addAdGlobalConfig exception: " + ex.toString());
        	Logger.logException("MediaPlayerMgr", ex);
        }
    }

    /**
     * Builds a new a for one cid and appends it to adConfigList. The object starts from the field
     * initializers of a, not from defaultAdConfig, so global values do not carry into per-cid
     * entries. Only this entry's gController and gDL keys change it.
     */
    private static void addAdSingleConfig(JSONObject objConfig) {
        Logger.log("MediaPlayerConfigBak.java", 0, 40, "MediaPlayerMgr", "addAdSingleConfig");
		a adObj = null;
		try {
			adObj = new a();
            if(objConfig.has("cid")){
            	adObj.a = objConfig.getString("cid");
            }
            
          // Reflection errors are caught here, so the entry is still appended with the fields set
          // so far.
          JSONObject gObj = objConfig.optJSONObject("gController");
          if (gObj != null) {
          	try {
          		Class<?> adConfigClass = Class.forName("com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak$a");
          		Field[] flds = adConfigClass.getFields();
          		if (flds != null && flds.length > 0) {
          			for (int i = 0; i < flds.length; i++) {
          				Class<?> type = flds[i].getType();
          				String key = flds[i].getName();
          				flds[i].setAccessible(true);
          				if (gObj.has(key)) { // 存在该字段
      						if (type.equals(long.class)) {
      							long defaultL = flds[i].getLong(adObj);
      							flds[i].setLong(adObj, gObj.optLong(key, defaultL));
      						} else if (type.equals(int.class)) {
      							int defaultV = flds[i].getInt(adObj);
      							flds[i].setInt(adObj, gObj.optInt(key, defaultV));
      						} else if (type.equals(boolean.class)) {
      							boolean defaultV = flds[i].getBoolean(adObj);
      							flds[i].setBoolean(adObj, gObj.optBoolean(key, defaultV));
      						} else if (type.equals(String.class)) {
      							String defaultV = (String) flds[i].get(adObj);
      							flds[i].set(adObj, gObj.optString(key, defaultV));
      						} else if(type.equals(double.class)) {
								double defaultD = flds[i].getDouble(adObj);
								flds[i].setDouble(adObj, gObj.optDouble(key, defaultD));
							} else {
      							Logger.log("MediaPlayerConfigBak.java", 0, 20, "MediaPlayerMgr", "addAdSingleConfig() this type is not parsed:" + type);
      						}
          				}
          			}
          		}
          	}catch (Exception ex) {
          		Logger.log("MediaPlayerConfigBak.java", 0, 10, "MediaPlayerMgr", "parsePlayerConfig()" + ex.toString());
          	}
          }
            // A gDL error reaches the outer handler, which skips the append. That cid then matches
            // nothing, and getAdConfig serves defaultAdConfig for it.
            if (objConfig.has("gDL")) {
				if (objConfig.getJSONObject("gDL").has("type")) {
					// getInt throws for a non-numeric type, which sends control to the outer
					// catch.
					adObj.R = objConfig.getJSONObject("gDL").getInt("type");
				}
				if (objConfig.getJSONObject("gDL").has("regexList")) {
					JSONArray rList = objConfig.getJSONObject("gDL").getJSONArray("regexList");
					for (int r = 0; r < rList.length(); r++) {
						adObj.S.add(rList.getString(r));
					}
				}
			}
            // Created lazily, so adConfigList stays null until the first cid entry; getAdConfig
            // checks for null.
            if (AdConfigHolder.adConfigList == null) AdConfigHolder.adConfigList = new ArrayList<a>();
            // Duplicate cids are all appended, and getAdConfig returns the first match.
            AdConfigHolder.adConfigList.add(adObj);
		} catch (Exception ex) {
			Logger.log("MediaPlayerConfigBak.java", 0, 10, "MediaPlayerMgr", "addAdSingleConfig exception: " + ex.toString());
			Logger.logException("MediaPlayerMgr", ex);
		}
	}
	
	/**
	 * Accepts the text when, after the prefix is stripped, it parses as a JSON object whose ret is
	 * missing or 0. Examples: {"ret":0} and {"x":1} pass, while {"ret":-1} fails. Non-JSON or null
	 * input fails through the catch, and the method returns false.
	 */
	private static boolean isValidAdJson(String jsonData) {
		boolean bValid = false;
		try {
			if (jsonData.startsWith("QZOutputJson=")) {
				jsonData = jsonData.replace("QZOutputJson=", "");
			}
			JSONObject jsonObj = new JSONObject(jsonData);
			if (!jsonObj.has("ret") || jsonObj.getInt("ret") == 0)
				bValid = true;
		} catch (Exception ex) {
			Logger.log("MediaPlayerConfigBak.java", 0, 10, "MediaPlayerMgr", "isValidJsonData json exception: " + ex.toString());
			Logger.logException("MediaPlayerMgr", ex);
		}
		return bValid;
	}
	
	/**
	 * Looks up the settings for a cid. The first list entry whose cid equals it ignoring case
	 * wins. Otherwise, and for an empty or null cid or a null list, defaultAdConfig is returned.
	 * Callers get the shared object itself, so changes they make affect later lookups.
	 */
	public static a getAdConfig(String cid) {
    	a adConfig = null;
    	if (!TextUtils.isEmpty(cid) && AdConfigHolder.adConfigList != null) {
    		for (int i = 0; i < AdConfigHolder.adConfigList.size(); i++) {
    			adConfig = AdConfigHolder.adConfigList.get(i);
    			if (cid.equalsIgnoreCase(adConfig.a))
    				return adConfig;
    		}
    		adConfig = AdConfigHolder.defaultAdConfig;
    	} else {
			adConfig = AdConfigHolder.defaultAdConfig;
		}
    	return adConfig;
    }
}
