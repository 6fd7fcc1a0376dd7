/*
 * Key pairing an ad policy with a page url for tracking parse requests in a hash table. Two keys
 * match when both policy and url are equal, and equal keys give equal hashes.
 */
package com.belravex.prepare.parse;

import com.belravex.videoParser.ad.AdPolicy;

class ParseObj {

	AdPolicy adPolicy = AdPolicy.NORMAL;
	String url = "";
	
	public ParseObj(AdPolicy adPolicy,String url){
		this.adPolicy = adPolicy;
		this.url = url;
	}
	
	public AdPolicy getAdPolicy() {
		return adPolicy;
	}

	public void setAdPolicy(AdPolicy adPolicy) {
		this.adPolicy = adPolicy;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public boolean equals(Object o){
		return (this.adPolicy == ((ParseObj)o).adPolicy) && (this.url).equals(((ParseObj)o).url);
	}

	@Override
	public final int hashCode() {
		return this.url.hashCode() & this.adPolicy.hashCode(); 
	}
}
