/*
 * Carrier placed in Message.obj that moves a parse request or a parse result between the parser
 * callback, the result handler and delayed requests. The package reads its fields directly. A null
 * constructor argument replaces the field's default instance, so readers must cope with a null
 * url, result or authentication info.
 */
package com.belravex.prepare.parse;

import com.belravex.player.helper.PlayDataDefine;
import com.belravex.videoParser.AuthenticationResultInfo;
import com.belravex.videoParser.ad.AdPolicy;

class TransferObj {

	
	public TransferObj(AdPolicy adPolicy,String url,PlayDataDefine.INFO_PARSERESULT parseresult,AuthenticationResultInfo resultInfo){
		this.adPolicy = adPolicy;
		this.url = url;
		this.parseresult = parseresult;
		this.resultInfo = resultInfo;
	}
	
	AdPolicy adPolicy = AdPolicy.NORMAL;
	String url = "";
	PlayDataDefine.INFO_PARSERESULT parseresult = new PlayDataDefine.INFO_PARSERESULT();
	AuthenticationResultInfo resultInfo = new AuthenticationResultInfo();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public AdPolicy getAdPolicy() {
		return adPolicy;
	}

	public void setAdPolicy(AdPolicy adPolicy) {
		this.adPolicy = adPolicy;
	}
	
	public PlayDataDefine.INFO_PARSERESULT getParseresult() {
		return parseresult;
	}

	public void setParseresult(PlayDataDefine.INFO_PARSERESULT parseresult) {
		this.parseresult = parseresult;
	}
	
	public AuthenticationResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(AuthenticationResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}
}
