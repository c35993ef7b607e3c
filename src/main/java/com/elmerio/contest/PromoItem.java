package com.elmerio.contest;

/**
 * A game from MORE_GAMES shown in the promo group: its name, its store link and its banner's url.
 */
public class PromoItem implements BaseItem {

	private final String name;
	private final String link;
	private final String bannerLink;

	public PromoItem(String name, String link, String bannerLink) {
		this.name = name;
		this.link = link;
		this.bannerLink = bannerLink;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getBannerLink() {
		return bannerLink;
	}

	@Override
	public boolean isPromoted() {
		return true;
	}
}
