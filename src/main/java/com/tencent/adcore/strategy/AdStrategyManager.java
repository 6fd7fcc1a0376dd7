/*
 * Runs a rule engine for ad features as a lazily created singleton. Rules are parsed from the
 * built-in policy string and from the server strategy, then indexed by feature and then by action.
 * Callers ask whether a feature is allowed, what the switch gives for an ad type, or which
 * key-sequence rules match. init must run once after construction: it opens the preferences, loads
 * play history, loads both policies, reads the enable flag and then applies the value-setting
 * rules. When the engine is off, most answers come from the app and ad configuration objects
 * instead of from the rules, and value getters report fixed defaults.
 */
package com.tencent.adcore.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.adcore.data.AdSequenceItem;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.tads.main.AppAdConfig;
import com.tencent.tads.service.AdConfig;
import com.tencent.tads.service.TadStoreManager;
import com.tencent.tads.utility.TadDeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 规则引擎管理
// 其他模块通过调用AdStrategyManager.getInstance()单例提供的方法，与规则引擎交互
// 规则数据由策略数据驱动，通过策略数据的更新，规则可以动态生效
public class AdStrategyManager
{
	private static AdStrategyManager instance = null;
	/**
	 * Synchronized, so init runs once and inside the lock: the first caller pays for policy
	 * parsing and preference reads, and concurrent callers wait for it to finish.
	 */
	public static synchronized AdStrategyManager getInstance()
	{
		if(instance == null)
		{
			instance = new AdStrategyManager();	
			// instance is assigned before init runs, so a reentrant getInstance reached from init
			// returns this half-built object instead of creating another one.
			instance.init();
		}
		return instance;
	}
	
	// 是否启用
	private boolean enabled;
	
	// 初始化时间
	private long initTime = System.currentTimeMillis();
	
	// 存储规则集合，规则的识别由特定的三级索引 feature->action->[rule] 
	private Map<Feature, Map<Action, ArrayList<StrategyRule>>> rulesByFeature = new HashMap<Feature, Map<Action, ArrayList<StrategyRule>>>();

	// 初始化标志
	private boolean initialized = false;
    
    // 是否启用appAllow回退功能，默认关闭
    private boolean appAllowFallback = false;
    
    // LandScape分辨率定义
    private Def tlDef = Def.shd;     
    
    // Camera采集数据定义
    private Def tzcDef = Def.shd;   
    
    // Camera数据解码
    private Decode tzcDecode = Decode.system_single;   
    
    // 系统适配等级
    private int adaptor = -1;   
    
    // 二维码动画等级
    private int level = 2;
	
	/**
	 * Opened in init under the name ads.strategy; it holds recentPlayInfo, the comma-joined 1/0
	 * play history.
	 */
	private SharedPreferences prefs;
	
	// 用户最近记录
	private ArrayList<Boolean> recentPlayHistory = new ArrayList<Boolean>();

	/**
	 * First-level key of rulesByFeature; each parsed rule is filed under its feature, and features
	 * with no rules are answered by the no-rule path of evaluateAction.
	 */
	public static enum Feature
	{
	    TL,
	    TH,
	    TI,
	    TJ,
	    TZ,
	    TZC,
	    TM,
	    TSJ,
	    TQR,      		// 扫描二维码
	    QRAnim,  		// 二维码显示
	    TSplash,
	    TVideoSplash,
	    TVideoView,     // VideoView
	    TH5Splash,      // 开屏H5
	    TH5, 			// H5跳转
	    TMraidHide,     // 隐藏mraid相关
	    TLDef,         // 横向分辨率
	    TZCDef,        // camera分辨率
	    TZCDecode,       // camera解码方式
	    Adaptor,         // 适配等级
		Switch,          // 配置开关
		
		CheckKey,          // 暗码配置
		
		TTrueview,
		TInfo,
		
		TMiniShow,
   };
    
   /**
    * ban, allow and appAllow drive evaluateAction; setValue rules are read by the apply methods;
    * the open actions come from CheckKey rules; pending and clear are sequence-match results, and
    * clear is also evaluateAction's starting value.
    */
   public static enum Action
   {
		 ban,  
		 allow,  
		 appAllow,
		 setValue,
		 openSecret,
		 pending,
		 clear,
		 openSilver,
		 openInfo,
   };
   
   /**
    * Order matters: setValue rules and the cycle method index Def.values() by ordinal, so auto=0,
    * sd=1, hd=2, shd=3, fhd=4, and reordering changes what a stored rule selects.
    */
   public static enum Def
   {
		 auto, 		// 自动
		 sd,		// 标清
		 hd,		// 高清
		 shd, 	// 超清
		 fhd,   // 全高清
   };
   
   /**
    * Also indexed by ordinal from rule parameters: system_single=0, self_soft=1, self_hw=2.
    */
   public static enum Decode
   {
		 system_single, 		// 标准单线程
		 self_soft,		// 自解码
		 self_hw,		// 硬解码
   }
   
	// 标识当前策略数据版本
	private final static String tag_version = "VER=";
	// 标识enable
	private final static String tag_enable ="P=";
	
	// 标识appAllow回退
	private final static String tag_appfallback = "S=";
	
	// 标识加密
	private final static String tag_encode ="E=";

	// 标识debug模式
	private final static String tag_debug ="D=";
	
	// 标识测试模式
	private final static String tag_test ="T=";
	
	// 标识code
	private final static String tag_code ="C=";
	
	/**
	 * Built-in policy, loaded first with defaultEncoded false, so its rule segment is plain JSON.
	 * Its VER value must equal getVersion() or all its rules are skipped, and the JSON must not
	 * contain ';' because loadPolicy splits on it.
	 */
	private String policyString = "VER=1.02;P=1;[{\"action\":\"appAllow\",\"feature\":\"Switch\",\"rule\":{\"opr\":\"greater\",\"right\":-2,\"term\":\"adtype\"}},{\"action\":\"allow\",\"feature\":\"TInfo\",\"rule\":{\"opr\":\"in\",\"right\":\"112|913|527|502\",\"term\":\"chid\"}},{\"action\":\"appAllow\",\"feature\":\"TH5\",\"rule\":{\"opr\":\"and\",\"right\":{\"opr\":\"noless\",\"right\":11,\"term\":\"apiLevel\"},\"term\":\"combine\",\"left\":{\"opr\":\"greater\",\"right\":700,\"term\":\"memSize\"}}},{\"action\":\"ban\",\"feature\":\"TH5\",\"rule\":{\"opr\":\"in\",\"right\":\"MYGICA TV BOX_STVMC_STV_MBX_MC|LETVX60_MSM8960_MSM8960\",\"term\":\"devid\"},\"force\":1},{\"action\":\"ban\",\"feature\":\"TVideoSplash\",\"rule\":{\"opr\":\"or\",\"right\":{\"opr\":\"in\",\"right\":\"PPTV-55P_MT5861-55P_MT5861\",\"term\":\"devid\"},\"term\":\"combine\",\"left\":{\"opr\":\"less\",\"right\":11,\"term\":\"playerlevel\"}}},{\"action\":\"setValue\",\"actionparam\":1,\"feature\":\"Adaptor\",\"rule\":{\"opr\":\"in\",\"right\":\"HMD_TVBOX_Q2_G3_0_EXDROID|UNKNOWN_CHANGHONG_ZLM50HIS|CHANGHONG ANDROID TV_CHANGHONG_BD_MST049B_D0ABIV_CHANGHONG_818|长虹智能电视_CHANGHONG_MT5520_LL|10MOONS_D3J_DOLPHIN-FVD-P1_EXDROID|WE20C_WE20C_WEBOX|INPHIC_I9H_EAGLE_ALIYUN_P1_EXDROID|VSOON_H8_EAGLE_ALIYUN_P1_EXDROID|10MOONS_ELF6_GS703D_FULL_GS703D|PULIER_RK28_XX_RK312X_RK30SDK|FULL AOSP ON SKYWORTH AMBER3_SKYWORTHE760SD_BD_MST029B_CUS36_A3|WE20S_WE20S_WEBOX|KBE_H8_EAGLE_ALIYUN_P1_EXDROID|IDER_BBA41_RK312X_RK30SDK|ZM_Z88_EAGLE_ALIYUN_P1_EXDROID|长虹智能电视_CHANGHONG_MT5520_LL_15G|VRX_VRX_UNKNOWN|MYGICA TV BOX_STVMC_STV_MBX_MC|MAGICBOX_M13_MAGICBOX_M13_MAGICBOX_M13|MAGICBOX2_MAGICBOX2_MAGICBOX2|AOSP ON P331_P331_AMLOGIC-T968|TV628_PHILIPS_MANGO|KONKA ANDROID TV 628_KONKA_628_2600_MANGO|S40A_KKTV_K43_RTD298X|K2_RTD294X_TV010_5R01|14K24_TD294X_TV010_5R02|KKTV_K43_KKTV_K43_RTD298X|RTD294X_TV010_RTD294X_TV010_RTD294X|LEADER_A43C_RTD294X_TV001_RTD294X|KKTV_U50_KKTV_U50_RTD299X|KONKA_A48U_KONKA_A48U_RTD299X|RTD294X_TV001_RTD294X_TV001_RTD294X|WE30PRO_WE30PRO_WEBOX|MAGICBOX_M16S_MAGICBOX_M16S_MAGICBOX_M16S|FULL AOSP ON HAIER AMBER3_HAIERA3_BD_CUS23HAR_6A801\",\"term\":\"devid\"}},{\"action\":\"ban\",\"feature\":\"Switch\",\"rule\":{\"opr\":\"and\",\"right\":{\"opr\":\"in\",\"right\":\"DM1016_PHOENIX_RTD1195-QA|LETV C1S_G28REF_G28REF|LETV NEW C1S_G28REF_G28REF|MAGICBOX1S_MAGICBOX1S_MAGICBOX1S|KONKA ANDROID TV 2991_RTD299O_TV001_RTD299O_TV001|TCL-CN-AM6C-A71C-MG_TCLM6_AML7366-M6C|CHD3700I_512M_CHANGHONG_MT5882|HI3798MV200_HI3798MV200_BIGFISH|WE30_WE30_WEBOX|WE30PRO_WE30PRO_WEBOX|55POD901F_2D_EBONY_MUJI|Q0102_DOLPHIN-FVD-P1_EXDROID\",\"term\":\"devid\"},\"term\":\"combine\",\"left\":{\"opr\":\"equal\",\"right\":9,\"term\":\"adtype\"}},\"force\":1},{\"action\":\"ban\",\"feature\":\"Switch\",\"rule\":{\"opr\":\"and\",\"right\":{\"opr\":\"less\",\"right\":15,\"term\":\"benchmark\"},\"term\":\"combine\",\"left\":{\"opr\":\"equal\",\"right\":9,\"term\":\"adtype\"}},\"force\":1},{\"action\":\"ban\",\"feature\":\"Switch\",\"rule\":{\"opr\":\"and\",\"right\":{\"opr\":\"in\",\"right\":\"LED85XT910G3DU_MTK5327_MT5399|PX7_ATM7039C_FULL_GS703D\",\"term\":\"devid\"},\"term\":\"combine\",\"left\":{\"opr\":\"equal\",\"right\":4,\"term\":\"adtype\"}},\"force\":1},{\"action\":\"openSecret\",\"actionparam\":\"19|1|-1|1000|19|1|-1|1000|20|1|-1|1000|20|1|-1|1000|21|1|-1|1000|22|1|-1|1000|21|1|-1|1000|22|1|-1|1000\",\"feature\":\"CheckKey\",\"rule\":{\"opr\":\"and\",\"right\":{\"opr\":\"equalignore\",\"right\":\"0j25zm6o02ceyv1\",\"term\":\"cid\"},\"term\":\"combine\",\"left\":{\"opr\":\"in\",\"right\":\"1|3|4\",\"term\":\"adtype\"}}},{\"action\":\"openSecret\",\"actionparam\":\"19|1|-1|2000|21|1|-1|2000|20|1|-1|2000|22|1|-1|2000\",\"feature\":\"CheckKey\",\"rule\":{\"opr\":\"and\",\"right\":{\"opr\":\"equal\",\"right\":1,\"term\":\"testmode\"},\"term\":\"combine\",\"left\":{\"opr\":\"in\",\"right\":\"1|3|4\",\"term\":\"adtype\"}}},{\"action\":\"openSilver\",\"actionparam\":\"20|1|-1|1000|20|1|-1|1000|19|1|-1|1000|19|1|-1|1000|21|1|-1|1000|22|1|-1|1000|21|1|-1|1000|22|1|-1|1000\",\"feature\":\"CheckKey\",\"rule\":{\"opr\":\"and\",\"right\":{\"opr\":\"equalignore\",\"right\":\"0j25zm6o02ceyv1\",\"term\":\"cid\"},\"term\":\"combine\",\"left\":{\"opr\":\"in\",\"right\":\"1|3|4\",\"term\":\"adtype\"}}},{\"action\":\"openInfo\",\"actionparam\":\"19|1|-1|1000|19|1|-1|1000|19|1|-1|1000|19|1|-1|1000|82|1|-1|1000\",\"feature\":\"CheckKey\",\"rule\":{\"opr\":\"and\",\"right\":{\"opr\":\"notequal\",\"right\":\"0j25zm6o02ceyv1\",\"term\":\"cid\"},\"term\":\"combine\",\"left\":{\"opr\":\"in\",\"right\":\"1|3|4\",\"term\":\"adtype\"}}}]";
	
	// 初始化配置
	private void init()
	{
		if(AdLog.checkEnabled())
		{
			AdLog.logStackTrace(getClass().getName());
		}
		
		// Requires AdCoreUtils.appContext to be set before the first getInstance call; prefs must
		// exist before loadRecentPlay reads it.
		prefs = AdCoreUtils.appContext.getSharedPreferences("ads.strategy", Context.MODE_PRIVATE);
		
		this.loadRecentPlay();
		
		// Built-in rules load first and server rules second. loadPolicy appends without clearing,
		// so both sets merge with built-in rules earlier in each list, and an S= flag in the
		// server string overrides the built-in one.
		this.loadPolicy(policyString, false);
		this.loadPolicy(AdConfig.getInstance().getStrategyRules(), true);		
		
		// The enable flag is read after loading, so rules are present whether or not it is on. The
		// apply calls below leave Adaptor, TZCDef and TZCDecode untouched when it is off, while
		// applyQRAnimConfig then takes its level from AdCoreConfig.
		enabled = TadStoreManager.getInstance().isStrategyEnabled();
		
		this.applyAdaptorConfig();
		this.applyQRAnimConfig();
		this.applyTZCDefConfig();
		this.applyTZCDecodeConfig();
		
		AdLog.info(getClass().getName(), "adStrategyManager init:" + 
				"enable[" + enabled + "]" +
				"adaptor[" + this.getAdaptor() + "]" +
				"TLDef[" + this.getTLDef() + "]" +
				"TZCDef[" + this.getTZCDef().name() + "]" +
				"TZCDecode[" + this.getTZCDecode().name() + "]" +
				"");
	}
	
	protected boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean newenabled)
	{
		AdLog.info(getClass().getName(), "update strategy enable:" + newenabled);
		
		// Only a false-to-true change reapplies value rules. Turning the engine off keeps the
		// stored values, but the getters report their defaults until it is turned on again.
		boolean needInit = (enabled == false && newenabled == true);
		
		enabled = newenabled;
		
		// 从关闭到打开状态
		if(needInit == true)
		{
			// 立即应用配置
			this.applyAdaptorConfig();
			this.applyTZCDefConfig();
			this.applyTZCDecodeConfig();
			
			AdLog.info(getClass().getName(), "adStrategyManager init:" + 
					"enable[" + enabled + "]" +
					"adaptor[" + this.getAdaptor() + "]" +
					"TLDef[" + this.getTLDef() + "]" +
					"TZCDef[" + this.getTZCDef().name() + "]" +
					"TZCDecode[" + this.getTZCDecode().name() + "]" +
					"");
		}
	}
	
	public String getVersion()
	{
		// A policy's VER= segment must equal this text for any of its rules to load.
		return "1.02";
	}
	
	public long getInitTime()
	{
		return initTime;
	}
	
	// 检查某个特性是否允许的策略接口
	public boolean isFeatureAllowed(Feature feature)
	{
		boolean result = false;
		
		if(this.isEnabled())
		{			
			AdLog.debug(getClass().getName(), "strategy evaluate check enable:" + "feature[" + feature.name() + "]");
			
			// For TH5Splash the TH5 rules must also allow. For example, TH5Splash allowed while a
			// forced device ban hits TH5 gives false.
			result = isFeatureAllowedByRule(feature);
			
			// 特殊特性需要判断多个特性值
			if(feature == Feature.TH5Splash && result == true)
			{
				result = isFeatureAllowedByRule(Feature.TH5);
			}
			
			AdLog.debug(getClass().getName(), "strategy evaluate result:" +
					"feature[" + feature.name() + "]" +
					"result[" + result + "]");
		}else{
			
			// Disabled path: each listed feature gets a precheck from configuration, while TZC,
			// TInfo and Adaptor still use rules and unlisted features default to true. A passing
			// precheck is then combined with checkFeatureConfig, so TH5 needs both SDK support and
			// AppAdConfig.isEnableH5.
			boolean fakeresult = true;
			
			switch (feature) 
			{
		   	case TI:
		   		fakeresult = AdConfig.getInstance().isFeatureEnabled("TI");
		   		break;	
		   	case TJ:
		   		fakeresult = AdConfig.getInstance().isFeatureEnabled("TJ");
		   		break;	
		   	case TZC:
		   		fakeresult = this.isFeatureAllowedByRule(Feature.TZC);
		   		break;
		   	case TM: 
		   		fakeresult = AdConfig.getInstance().isFeatureEnabled("TM");
		   		break;
		   	case TSJ: 
		   		fakeresult = AdConfig.getInstance().isWsjEnabled();
		   		break;
		   	case TQR: 
		   		fakeresult = AdCoreConfig.getInstance().isOpenBarCodeEnabled();
		   		break;
		   	case TVideoSplash:
		   		// Video splash is denied only when the device level is below the configured splash
		   		// level.
		   		if(TadDeviceUtils.getDeviceLevel() < AdConfig.getInstance().getSplashDeviceLevel())
		   		{
		   			fakeresult = false;
		   		}
		   		break;
		   	case TVideoView:
		   		fakeresult = AdConfig.getInstance().isUseVideoView();
		   		break;	
		   	case TH5Splash:
		   		fakeresult = AdCoreUtils.isSdkSupported();
		   		break;	
		   	case TH5:
		   		fakeresult = AdCoreUtils.isSdkSupported();
		   		break;	
			case TInfo:
				fakeresult = isFeatureAllowedByRule(Feature.TInfo);
		   		break;
		   	case Adaptor:
		   		fakeresult = isFeatureAllowedByRule(Feature.Adaptor);
		   		break;
			default:
		}
			
			if(fakeresult)
			{
				result = checkFeatureConfig(feature);
			}
			
			AdLog.info(getClass().getName(), "strategy evaluate fake result:" +
					"feature[" + feature.name() + "]" +
					"result[" + result + "]");
		}
		
		return result;
	}
	
	// 仅根据规则检查某个特性是否允许
	public boolean isFeatureAllowedByRule(Feature feature)
	{
		boolean result = false;
		
		// Passes null options. An appAllow outcome defers to checkFeatureConfig, so for a feature
		// with no rules the answer is the app configuration alone, which is true for every feature
		// except TH5.
		Action action = this.evaluateAction(feature, null);
		
		switch (action) 
		{
		case allow:
			result = true;
			break;
		case appAllow:
			result = checkFeatureConfig(feature);;
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Checks three groups in the order allow, appAllow, ban, where each group matches if any of
	 * its rules matches. A matched ban wins over everything. Otherwise a matched appAllow gives
	 * appAllow and a matched allow gives allow. Groups that exist but did not match give ban,
	 * unless ban rules exist, none matched and appAllowFallback is set, which gives appAllow. With
	 * only ban rules, no match gives allow.
	 */
	public Action evaluateAction(Feature feature, HashMap<AdStrategyTerm, Object> options)
	{
		Action result = Action.clear;
		
		if(rulesByFeature.containsKey(feature))
		{
			Map<Action, ArrayList<StrategyRule>> ruleByAction = rulesByFeature.get(feature);		
			
			// allow检测
			boolean allowInit = false;
			boolean allowResult = false;
			boolean allowForce = false;
			if(ruleByAction.containsKey(Action.allow))
			{
				allowInit = true;
				ArrayList<StrategyRule> allowRules = ruleByAction.get(Action.allow);
				for(int i = 0; i < allowRules.size(); i++)
				{
					StrategyRule rule = allowRules.get(i);
					// 只要有一个命中，即为命中
					if(rule.condition.matches(options))
					{
						allowResult = true;
						// allowForce holds the force flag of the last matching rule; a forced
						// match stops the loop, so later allow rules are not read.
						allowForce = rule.force;
						// 强制命中，立刻结束检测
						if(allowForce)
						{
							break;
						}
					}
				}
			}
			
			// appAllow检测
			boolean appAllowInit = false;
			boolean appAllowResult = false;
			boolean appAllowForce = false;
			// A forced allow match decides alone: appAllow and ban are left unchecked, so the
			// final table yields allow.
			if(allowForce == false)
			{
				if(ruleByAction.containsKey(Action.appAllow))
				{
					appAllowInit = true;
					ArrayList<StrategyRule> appAllowRules = ruleByAction.get(Action.appAllow);
					for(int i = 0; i < appAllowRules.size(); i++)
					{
						StrategyRule rule = appAllowRules.get(i);
						// 只要有一个命中，即为命中
						if(rule.condition.matches(options))
						{
							appAllowResult = true;
							appAllowForce = rule.force;
							// 强制命中，立刻结束检测
							if(appAllowForce)
							{
								break;
							}
						}
					}
				}
			}	

			// ban检测
			boolean banInit = false;
			boolean banResult = false;
			boolean banForce = false;
			// Ban rules are read only when neither earlier group had a forced match.
			if(allowForce == false && appAllowForce == false)
			{
				if(ruleByAction.containsKey(Action.ban))
				{
					banInit = true;
					ArrayList<StrategyRule> banRules = ruleByAction.get(Action.ban);
					for(int i = 0; i < banRules.size(); i++)
					{
						StrategyRule rule = banRules.get(i);
						
						// 只要有一个命中，即为命中
						if(rule.condition.matches(options))
						{
							banResult = true;
							break;
						}
						else if(rule.force)
						{
							// A forced ban rule that does not match still bans when an allow or
							// appAllow group exists but did not match. Built-in TH5 shows this: if
							// its appAllow condition fails, the forced device ban sets banResult,
							// so the S=1 fallback cannot turn the result into appAllow.
							if(allowInit == true && allowResult == false)
							{
								banResult = true;
								break;
							}
							else if(appAllowInit == true && appAllowResult == false)
							{
								banResult = true;
								break;
							}
						}
					}		
				}							
			}
			
			// 根据ban、allow、appallow计算最终结果
			if(allowInit == true)
			{
				if(allowResult == true)
				{
					if(appAllowResult == true)
					{
						if(banResult == true)
						{
							result = Action.ban;
						}
						else
						{
							result = Action.appAllow;
						}
					}else{
						if(banResult == true)
						{
							result = Action.ban;
						}
						else
						{
							result = Action.allow;
						}
					}
				}
				else
				{
					if(appAllowInit == true)
					{
						if(appAllowResult == true)
						{
							if(banResult == true)
							{
								result = Action.ban;
							}
							else
							{
								result = Action.appAllow;
							}
						}else{
							// 只有存在ban规则时才进行降级
							if(banInit == true)
							{
								if(banResult == true)
								{
									result = Action.ban;
								}
								else if(this.appAllowFallback)
								{
									// appAllowFallback comes from an S=1 policy flag. With it, an
									// unmatched allow or appAllow group falls back to the app
									// configuration instead of ban.
									result = Action.appAllow;
								}
								else
								{
									result = Action.ban;
								}
							}
							else
							{
								result = Action.ban;
							}
						}
					}
					else
					{
						// 只有存在ban规则时才进行降级
						if(banInit == true)
						{
							if(banResult == true)
							{
								result = Action.ban;
							}
							else if(this.appAllowFallback)
							{
								result = Action.appAllow;
							}
							else
							{
								result = Action.ban;
							}
						}
						else
						{
							result = Action.ban;
						}
					}
				}
			}
			else
			{
				if(appAllowInit == true)
				{
					if(appAllowResult == true)
					{
						if(banResult == true)
						{
							result = Action.ban;
						}
						else
						{
							result = Action.appAllow;
						}
					}else{
						// 只有存在ban规则时才进行降级
						if(banInit == true)
						{
							if(banResult == true)
							{
								result = Action.ban;
							}
							else if(this.appAllowFallback)
							{
								result = Action.appAllow;
							}
							else
							{
								result = Action.ban;
							}
						}
						else
						{
							result = Action.ban;
						}
					}
				}
				else
				{
					// Only ban rules exist here. A forced ban that does not match has no effect,
					// because there is no allow or appAllow group for it to override.
					if(banInit == true)
					{
						if(banResult == true)
						{
							result = Action.ban;
						}
						else
						{
							result = Action.allow;
						}
					}
					else
					{
						result = Action.allow;
					}
				}		
			}			
		}
		else
		{
			// No rules for this feature: defer to the app configuration.
			result = Action.appAllow;
		}
		
		return result;
	}
	
	// 检查应用配置
	public boolean checkFeatureConfig(Feature feature)
	{
		// Only TH5 consults the app configuration; every other feature passes.
		boolean result = true;
		
		switch (feature) 
		{
		case TH5:
			result = AppAdConfig.getInstance().isEnableH5();
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Splits on ';' and reads segments in order, so a flag only affects segments after it. A rule
	 * segment needs a preceding VER= equal to getVersion(), and E=, D= and T= apply to later
	 * segments. Each remaining segment is one JSON array of rules, Base64-decoded first when
	 * encoding is on. Example: "VER=1.02;P=1;[...]" sets the version, skips P=1 and adds the
	 * array.
	 */
	public void loadPolicy(String policyString, boolean defaultEncoded)
	{	
		String[] policies = policyString.split(";");
		
		// 这些标志可以设置到策略中
		boolean enableDebug = false;
		// The built-in string passes false and server rules pass true, so server segments are
		// treated as Base64 unless an E=0 segment comes before them.
		boolean enableEncode = defaultEncoded;
		boolean enableTest = false;
		String version = "";
		
		for(int i = 0; i < policies.length; i++)
		{
			String policy = policies[i];
			
			// 解析标志位==============================
			// V=
			if(policy.startsWith(tag_version) == true &&
					policy.length() > tag_version.length())
			{
				version = policy.substring(tag_version.length());
				continue;
			}
			
			// P=
			if(policy.startsWith(tag_enable) == true &&
					policy.length() == (tag_enable.length() + 1))
			{
				// 该标志位不在此处生效
				continue;
			}
		
			// S=
			if(policy.startsWith(tag_appfallback) == true &&
					policy.length() == (tag_appfallback.length() + 1))
			{
				// Writes the shared field, so the flag stays in force for later evaluateAction
				// calls and for later loadPolicy calls that carry no S= segment.
				this.appAllowFallback = "1".equals(policy.substring(tag_appfallback.length()));
				continue;
			}
			
			// E=
			if(policy.startsWith(tag_encode) == true &&
					policy.length() == (tag_encode.length() + 1))
			{
				enableEncode = "1".equals(policy.substring(tag_encode.length()));
				continue;
			}	
			
			// D=
			if(policy.startsWith(tag_debug) == true &&
					policy.length() == (tag_debug.length() + 1))
			{
				// D= and T= exclude each other; whichever of them comes later wins.
				enableDebug = "1".equals(policy.substring(tag_debug.length()));
				if(enableDebug)
				{
					enableTest = false;
				}
				continue;
			}
			
			// T=
			if(policy.startsWith(tag_test) == true &&
					policy.length() == (tag_test.length() + 1))
			{
				enableTest = "1".equals(policy.substring(tag_test.length()));
				if(enableTest)
				{
					enableDebug = false;
				}
				continue;
			}
					
			// C=
			if(policy.startsWith(tag_code) == true)
			{
				// 带上C=的策略数据不加载
				continue;
			}
			
			// 标志位检测==============================
			// 只加载相同版本号的策略
			if(this.getVersion().equals(version) == false)
			{
				// Segments that come before any VER= are skipped, because version starts out
				// empty.
				continue;
			}
			// Debug只能在debug模式下才可以使用
			if(enableDebug && AdLog.isPersistEnabled() == false)
			{
				// D=1 segments load only with persistent logging on; T=1 segments load only when
				// AdLog.checkEnabled is true.
				continue;
			}
			// test只能在测试环境下使用
			if(enableTest && AdLog.checkEnabled() == false)
			{
				continue;
			}
			
			// 解析策略==============================
			try
			{
				if(enableEncode)
				{
					// A decode failure is logged, and the undecoded segment is still handed to the
					// JSON parser below.
					policy = new String(Base64.decode(policy, Base64.NO_WRAP), "utf-8");  
				}
			}
			catch (Exception e)
			{
				AdLog.error(getClass().getName(), e);
			}
			
			try 
			{					
				// A segment that is not a JSON array is logged and skipped; the other segments
				// still load.
				addRules(version, new JSONArray(policy));  
			} catch (Exception e) 
			{
				AdLog.error(getClass().getName(), e);
			}
		}
	}
	
	/**
	 * Each array element is parsed on its own, and a bad element is logged and skipped. Rules are
	 * filed under feature and then action, with maps and lists created on first use. Duplicates
	 * are kept and array order is preserved, which the first-match and force logic depend on.
	 */
	protected void addRules(String version, JSONArray array)
	{			
		int count = array.length();
		
		for(int i = 0; i < count; i++)
		{
			StrategyRule rule = null;
			
			try 
			{
				JSONObject object = array.getJSONObject(i);
				rule = StrategyRule.parse(object);
			} catch (Exception e) 
			{
				AdLog.error(getClass().getName(), e);
			}
			
			if(rule != null)
			{
				Map<Action, ArrayList<StrategyRule>> ruleByAction = null;
				
				if(rulesByFeature.containsKey(rule.feature))
				{
					ruleByAction = rulesByFeature.get(rule.feature);
				}
				else
				{
					ruleByAction = new HashMap<Action, ArrayList<StrategyRule>>();
					rulesByFeature.put(rule.feature, ruleByAction);
				}
		
				ArrayList<StrategyRule> rules = null;
				
				if(ruleByAction.containsKey(rule.action))
				{
					rules = ruleByAction.get(rule.action);
				}
				else
				{
					rules = new ArrayList<StrategyRule>();
					ruleByAction.put(rule.action, rules);
				}
				
				rules.add(rule);
				
				AdLog.debug(getClass().getName(), "strategy updated:" + rule.toString());
			}	
		}
	}	
	
	// 检查指定广告类型的开关，未启用策略时返回默认值
	public boolean isSwitchOn(int adType, boolean defaultMTA)
	{
		boolean result = defaultMTA;
		
		if(this.isEnabled() == false)
		{
			result = defaultMTA;
			AdLog.info(getClass().getName(), "fake switch rule" + defaultMTA);
		}
		else
		{
			HashMap<AdStrategyTerm, Object> options = new HashMap<AdStrategyTerm, Object>();
			
			// The ad type is the only option set for this feature, and it goes in as a long.
			options.put(AdStrategyTerm.adtype, (long)adType);
			
			Action action = this.evaluateAction(Feature.Switch, options);
			
			options.clear();
			
			AdLog.info(getClass().getName(), "strategy evaluate result:" + 
					"feature[" + Feature.Switch.name() + "(" + adType + ")" + "]" +
					"result[" + action.name() + "]");	
			
			// ban gives false and allow gives true, while appAllow keeps the caller's defaultMTA.
			// evaluateAction returns only these three actions; the default branch returns true.
			switch (action) 
			{
			case ban:
				result = false;
				break;
			case allow:
				result = true;
				break;
			case appAllow:
				break;
			default:
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	// 获取命中的暗码规则
	public ArrayList<StrategyRule> getCheckKeyRules(int testMode, int adtype, String vid, String cid)
	{
		ArrayList<StrategyRule> result = null;
		
		if(this.isEnabled() == false)
		{
			// 策略没有启动，不执行查表动作
		}
		else
		{
			HashMap<AdStrategyTerm, Object> options = new HashMap<AdStrategyTerm, Object>();
			options.put(AdStrategyTerm.adtype, (long)adtype);
			options.put(AdStrategyTerm.vid, vid);
			options.put(AdStrategyTerm.cid, cid);
			
			if(rulesByFeature.containsKey(Feature.CheckKey))
			{
				Map<Action, ArrayList<StrategyRule>> ruleByAction = rulesByFeature.get(Feature.CheckKey);
				
				ArrayList<StrategyRule> rules = new ArrayList<StrategyRule>();
				
				// Actions are visited in HashMap order, so the order between actions in the result
				// is not fixed, while each action's rules keep their load order.
				for(Map.Entry<Action, ArrayList<StrategyRule>> entry : ruleByAction.entrySet()) 
				{
				    ArrayList<StrategyRule> value = entry.getValue();
				    if(value != null)
				    {
					    for(int i = 0; i < value.size(); i++)
					    {
					    	StrategyRule rule = value.get(i);
					    	if(rule.condition.matches(options))
					    	{
					    		AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.CheckKey + "]result[" + true + "]");
					    		
					    		rules.add(rule);
					    	}
					    	else
					    	{
					    		AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.CheckKey + "]result[" + false + "]");
					    	}		    	
					    }
				    }
				}
				if(rules.size() > 0)
					result = rules;
			}
		}
		
		return result;
	}
	
	/**
	 * Tries each rule's actionParam as a template against seq. The first result other than clear
	 * stops the loop: either the rule's action, or pending when seq is only a prefix. The order of
	 * rules therefore decides priority, and rules without actionParam are only logged.
	 */
	public Action evaluateSequence(ArrayList<StrategyRule> rules, ArrayList<AdSequenceItem> seq)
	{
		Action result = Action.clear;
		
		for(int i = 0; i < rules.size(); i++)
		{
			StrategyRule rule = rules.get(i);
			
			if(TextUtils.isEmpty(rule.actionParam) == false)
			{
				ArrayList<AdSequenceItem> template = AdSequenceItem.parse(rule.actionParam);
				
				result = this.matchSequence(seq, template, rule.action);
				
				AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.CheckKey + "]result[" + result.name() + "(" + rule.actionParam + ")]" + "seq[" + seq.toString() + "]");	
				
				if(result != Action.clear) break;
			}
			else
			{
				// 无确定序列事件，仅记录日志
				AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.CheckKey + "]result[" + Action.openSecret.name() + "(" + rule.actionParam + ")]");	
			}
		}
		return result;
	}
	
	public Action matchSequence(ArrayList<AdSequenceItem> seq, ArrayList<AdSequenceItem> template, Action action)
	{
		Action result = Action.clear;
		
		// 排除空场景
		if(seq == null || seq.size() == 0 || template == null || template .size() == 0)
		{
			return result;
		}
		
		// lastAssignTime is an offset added to the next source time, so a time window can span a
		// down event plus the up that was skipped after it.
		int lastAssignTime = 0;
		int indexTem = 0;
		int indexSource = 0;
		
		while(indexTem < template.size())
		{
			// 当前模板
			AdSequenceItem itemTem = template.get(indexTem);
			// 下一个模板
			AdSequenceItem itemTemNext = null;
			if(indexTem + 1 < template.size())
			{
				itemTemNext = template.get(indexTem + 1);
			}
			
			// 当前源
			AdSequenceItem itemSource = null;
			if(indexSource < seq.size())
			{
				itemSource = seq.get(indexSource);
			}
			
			// 下一个源
			AdSequenceItem itemSourceNext = null;
			if(indexSource + 1 < seq.size())
			{
				itemSourceNext = seq.get(indexSource + 1);
			}					
			
			// 比较item和type应都相等
			if(itemSource == null)
			{
				// 说明数据少于模板
				result = Action.pending;
				break;
			}
			else if(itemTem.keyCode != itemSource.keyCode)
			{
				// 当前匹配不成功
				result = Action.clear;
				break;
			}
			
			if(itemTem.type == 0)
			{
				// 当前模板是down,实际也是down
				if(itemSource.type == 0)
				{
					// Checked as lastAssignTime plus the source time, against the range from time
					// to maxTime; a negative bound means that side is unbounded.
					if((itemTem.maxTime < 0 || lastAssignTime + itemSource.time <= itemTem.maxTime) &&
							(itemTem.time < 0 || lastAssignTime + itemSource.time >= itemTem.time))
					{
						// 无下一个模板事件代表已经结束
						if(itemTemNext == null)
						{
							result = action;
							break;
						}
						// 模板还需要继续，但是数据提前结束的，结果返回pending
						if(itemTemNext != null && itemSourceNext == null)
						{
							result = Action.pending;
							break;
						}
						// 下一个模板是当前模板的up，则时间轴（minmax）不累加
						// 否则下一个源是当前源的up时，跳过该源并累加时间轴（minmax）
						if(itemTemNext != null &&
								(itemTemNext.keyCode != itemTem.keyCode || itemTemNext.type == 0) &&
								(itemSourceNext.keyCode == itemSource.keyCode && itemSourceNext.type == 1))
						{
							// Example: the template is (key a down, no minimum, max 1000) then
							// (key b down, no minimum, max 1000), and the source is a down 300, a
							// up 50, b down 200. a down passes, since 300 ≤ 1000. The next
							// template is b and the next source is a's up, so that up is skipped
							// and 300 is carried. b is then checked as 300 + 200 = 500 ≤ 1000, and
							// because it is the last template the rule's action is returned.
							lastAssignTime = itemSource.time;
							indexSource++;
						}
						else
						{
							// No offset is carried when the next template is this key's up or the
							// next source is not its up.
							lastAssignTime = 0;
						}
						indexSource++;
					}
					else
					{
						// 不满足时间条件，结果为清除
						result = Action.clear;
						break;
					}	
				}
				else
				{
					// 当前模板是down,实际不是down，无法匹配
					result = Action.clear;
					break;
				}
			}
			else if(itemTem.type == 1)
			{
				// 当前模板是up，源是up
				if(itemSource.type == 1)
				{
					if((itemTem.maxTime < 0 || lastAssignTime + itemSource.time <= itemTem.maxTime) &&
							(itemTem.time < 0 || lastAssignTime + itemSource.time >= itemTem.time))
					{
						// 无下一个模板事件代表已经结束
						if(itemTemNext == null)
						{
							result = action;
							break;
						}
						// 模板还需要继续，但是数据提前结束的，结果返回pending
						else if(itemSourceNext == null)
						{
							result = Action.pending;
							break;
						}
						else
						{
							indexSource++;
						}
					}
				}
				else if(itemSource.type == 0)
				{
					// A repeated down where an up is expected keeps the same up template: indexTem
					// steps back before the shared increment, the source advances, and that down's
					// time becomes the offset.
					indexTem--;
					indexSource++;		
					lastAssignTime = itemSource.time;
				}
			}
			indexTem++;
		}
		
		return result;
	}
	
	//<FEATURE策略生效=========================================
	
	// 应用QRAnim等级策略
	public void applyQRAnimConfig()
	{
		// 未启用时使用配置值
		if(this.isEnabled() == false)
		{
			// Disabled: the level becomes 1 or 0 from AdCoreConfig, replacing the starting value
			// of 2.
			this.setLevel(AdCoreConfig.getInstance().isQRCodeAnimationEnabled() ? 1 : 0);
		}
		else
		{
			if(rulesByFeature.containsKey(Feature.QRAnim))
			{
				Map<Action, ArrayList<StrategyRule>> ruleByAction = rulesByFeature.get(Feature.QRAnim);
				
				if(ruleByAction.containsKey(Action.setValue))
				{
					ArrayList<StrategyRule> rules = ruleByAction.get(Action.setValue);
					
					// Every matching setValue rule is applied in order, so the last match wins
					// unless a forced match stops the loop. Integer.valueOf throws on a
					// non-numeric actionParam.
					for(int i = 0; i < rules.size(); i++)
					{
						StrategyRule rule = rules.get(i);
						
						if(rule.condition.matchesDefault())
						{
							this.setLevel(Integer.valueOf(rule.actionParam));
							
							AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.Adaptor + "]result[" + Action.setValue.name() + "(" + rule.actionParam + ")]");
							
							if(rule.force == true)
							{
								break;
							}
						}
						else
						{
							AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.Adaptor + "]result[" + false + "]");
						}
					}
				}		
			}
		}
	}
	
	// 应用视频适配等级策略
	public void applyAdaptorConfig()
	{
		// 依赖enable
		if(this.isEnabled())
		{
			if(rulesByFeature.containsKey(Feature.Adaptor))
			{
				Map<Action, ArrayList<StrategyRule>> ruleByAction = rulesByFeature.get(Feature.Adaptor);
				
				if(ruleByAction.containsKey(Action.setValue))
				{
					ArrayList<StrategyRule> rules = ruleByAction.get(Action.setValue);
					
					// Same rule as for the level: the last match wins unless a forced match stops
					// it. The built-in rule sets 1 for its listed devices, and with no match
					// adaptor keeps its starting value of -1.
					for(int i = 0; i < rules.size(); i++)
					{
						StrategyRule rule = rules.get(i);
						
						if(rule.condition.matchesDefault())
						{
							this.setAdaptor(Integer.valueOf(rule.actionParam));
							
							AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.Adaptor + "]result[" + Action.setValue.name() + "(" + rule.actionParam + ")]");
							
							if(rule.force == true)
							{
								break;
							}
						}
						else
						{
							AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.Adaptor + "]result[" + false + "]");
						}
					}
				}		
			}
		}
	}
	
	public int getLevel()
	{
		return this.level;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public int getAdaptor()
	{
		return this.adaptor;
	}
	
	public void setAdaptor(int adaptor)
	{
		this.adaptor = adaptor;
	}
	
	// 应用视频STV策略
	// {"action":"setValue","actionparam":1,"feature":"TLDef","rule":{"opr":"in","right":"112|913|527|502","term":"chid"}}
	public void applyTLDefConfig()
	{
		// 依赖enable
		if(this.isEnabled())
		{
			if(rulesByFeature.containsKey(Feature.TLDef))
			{
				Map<Action, ArrayList<StrategyRule>> ruleByAction = rulesByFeature.get(Feature.TLDef);
				
				if(ruleByAction.containsKey(Action.setValue))
				{
					ArrayList<StrategyRule> rules = ruleByAction.get(Action.setValue);
					
					for(int i = 0; i < rules.size(); i++)
					{
						StrategyRule rule = rules.get(i);
						
						if(rule.condition.matchesDefault())
						{
							// The first matching rule wins. actionParam is a Def ordinal, so 2
							// selects hd, and a value outside 0–4 throws.
							this.setTLDef(Def.values()[Integer.valueOf(rule.actionParam)]);
							
							AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.TLDef + "]result[" + Action.setValue.name() + "(" + rule.actionParam + ")]");
							
							// 更改config之后清除最近播放的视频
							this.clearRecentPlay();
							break;
						}
					}
				}		
			}
		}
	}
	
	// 应用视频STV策略
	// {"action":"setValue","actionparam":1,"feature":"TZCDef","rule":{"opr":"in","right":"112|913|527|502","term":"chid"}}
	public void applyTZCDefConfig()
	{
		// 依赖enable
		if(this.isEnabled())
		{
			if(rulesByFeature.containsKey(Feature.TZCDef))
			{
				Map<Action, ArrayList<StrategyRule>> ruleByAction = rulesByFeature.get(Feature.TZCDef);
				
				if(ruleByAction.containsKey(Action.setValue))
				{
					ArrayList<StrategyRule> rules = ruleByAction.get(Action.setValue);
					
					for(int i = 0; i < rules.size(); i++)
					{
						StrategyRule rule = rules.get(i);
						
						if(rule.condition.matchesDefault())
						{
							// The first match wins; actionParam must be a Def ordinal from 0 to 4.
							this.setTZCDef(Def.values()[Integer.valueOf(rule.actionParam)]);
							
							AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.TZCDef + "]result[" + Action.setValue.name() + "(" + rule.actionParam + ")]");
							
							break;
						}
					}
				}		
			}
		}
	}
	
	// 应用应用STV策略
	// {"action":"setValue","actionparam":1,"feature":"TZCDecode","rule":{"opr":"in","right":"112|913|527|502","term":"chid"}}
	public void applyTZCDecodeConfig()
	{
		// 依赖enable
		if(this.isEnabled())
		{
			if(rulesByFeature.containsKey(Feature.TZCDecode))
			{
				Map<Action, ArrayList<StrategyRule>> ruleByAction = rulesByFeature.get(Feature.TZCDecode);
				
				if(ruleByAction.containsKey(Action.setValue))
				{
					ArrayList<StrategyRule> rules = ruleByAction.get(Action.setValue);
					
					for(int i = 0; i < rules.size(); i++)
					{
						StrategyRule rule = rules.get(i);
						
						if(rule.condition.matchesDefault())
						{
							// The first match wins; actionParam must be a Decode ordinal from 0 to
							// 2.
							this.setTZCDecode(Decode.values()[Integer.valueOf(rule.actionParam)]);
							
							AdLog.info(getClass().getName(), "strategy evaluate result:" + "feature[" + Feature.TZCDecode + "]result[" + Action.setValue.name() + "(" + rule.actionParam + ")]");
							
							break;
						}
					}
				}		
			}
		}
	}
	
	// 规则引擎相关: 只修改定义接口
	public void setTLDef(Def def)
	{
		// null is ignored, and the current value is kept.
		if(def != null)
			tlDef = def;
	}

	// 规则引擎相关: 只获取定义，未启用时为auto
	public Def getTLDef()
	{
		// When disabled, auto is reported but tlDef keeps its stored value, so re-enabling exposes
		// it again.
		if(this.isEnabled())
		{
			return tlDef;
		}
		else
		{
			return Def.auto;
		}
	}
	
	// 规则引擎相关: 循环更改分辨率定义接口
	public Def cycleTLDef()
	{
		Def result = Def.auto;
		if(this.isEnabled())
		{
			// Wraps around: from fhd (4) the next value is 5, which is ≥ 5, so auto (0).
			int nextValue = tlDef.ordinal() + 1;
			if(nextValue >= Def.values().length)
			{
				nextValue = 0;
			}
			this.tlDef = Def.values()[nextValue];
			result = this.tlDef;
		}
		return result;
	}
	
	// 规则引擎相关: 只修改定义接口
	public void setTZCDef(Def def)
	{
		if(def != null)
			tzcDef = def;
	}

	// 规则引擎相关: 只获取定义，未启用时为auto
	public Def getTZCDef()
	{
		if(this.isEnabled())
		{
			return tzcDef;
		}
		else
		{
			return Def.auto;
		}
	}
	
	// 规则引擎相关: 循环更改分辨率定义接口
	public Def cycleTZCDef()
	{
		// Disabled: returns auto and leaves tzcDef unchanged.
		Def result = Def.auto;
		if(this.isEnabled())
		{
			int nextValue = tzcDef.ordinal() + 1;
			if(nextValue >= Def.values().length)
			{
				nextValue = 0;
			}
			this.tzcDef = Def.values()[nextValue];
			result = this.tzcDef;
		}
		return result;
	}
	
	
	public void setTZCDecode(Decode d)
	{
		if(d != null)
			tzcDecode = d;
	}

	// 规则引擎相关: 只获取解码方式，未启用时为self_soft
	public Decode getTZCDecode()
	{
		if(this.isEnabled())
		{
			return tzcDecode;
		}
		else
		{
			// Disabled: reports self_soft whatever tzcDecode holds.
			return Decode.self_soft;
		}
	}
	
	// 规则引擎相关: 循环更改解码方式接口
	public Decode cycleTZCDecode()
	{
		// Disabled: returns system_single and leaves tzcDecode unchanged.
		Decode result = Decode.system_single;
		if(this.isEnabled())
		{
			// Wraps around: from self_hw (2) the next value is 3, which is ≥ 3, so system_single
			// (0).
			int nextValue = tzcDecode.ordinal() + 1;
			if(nextValue >= Decode.values().length)
			{
				nextValue = 0;
			}
			this.tzcDecode = Decode.values()[nextValue];
			result = this.tzcDecode;
		}
		return result;
	}
	
	private void loadRecentPlay()
	{
		// Only "1" reads as true. The empty default therefore loads as a single false entry, and
		// the leading comma that recordRecentPlay writes first loads as an extra false entry at
		// the start.
		String info = prefs.getString("recentPlayInfo", "");
		
		String[] records = info.split(",");
		
		for(int i = 0; i < records.length; i++)
		{
			recentPlayHistory.add(records[i].equals("1"));
		}
	}
	
	public void clearRecentPlay()
	{
		// Memory and storage are cleared together so a later loadRecentPlay agrees with memory;
		// commit writes synchronously.
		recentPlayHistory.clear();
		
		SharedPreferences.Editor editor = prefs.edit(); 
		editor.putString("recentPlayInfo", ""); 
		editor.commit();
	}
	
	public void recordRecentPlay(boolean isHd)
	{
		// A play is recorded only when the engine is enabled and TLDef rules exist. It is appended
		// in memory and to preferences, then the TLDef rules are re-evaluated, and a match there
		// clears the history again.
		if(this.isEnabled() && rulesByFeature.containsKey(Feature.TLDef))
		{
			recentPlayHistory.add(isHd);
			
			String info = prefs.getString("recentPlayInfo", "");
			
			SharedPreferences.Editor editor = prefs.edit(); 
			editor.putString("recentPlayInfo", info + "," + (isHd ? "1" : "0")); 
			editor.commit();
			
			this.applyTLDefConfig();
		}
	}
	
	/**
	 * Counts, among the newest count entries, those equal to isHd. Example: history [true, false,
	 * true] with count 2 and isHd true reads true and then false, giving 1; a count of 0 or less
	 * gives 0.
	 */
	public int countRecentPlay(int count, boolean isHd)
	{
		int result = 0;
		
		for(int i = 0; i < recentPlayHistory.size() && i < count; i++)
		{
			if(recentPlayHistory.get(recentPlayHistory.size() - 1 - i) == isHd)
			{
				result++;
			}
		}
		
		return result;
	}
}
