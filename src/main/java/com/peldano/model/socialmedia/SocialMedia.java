package com.peldano.model.socialmedia;

/**
 * One social media account of the school. mediatype is facebook, twitter, snapchat, instagram,
 * tiktok, youtube or applink; username is the handle, or the whole URL for applink; identifier is
 * the facebook page id; type "channel" marks a youtube channel.
 */
public class SocialMedia {

    public String mediatype;
    public String identifier;
    public String username;
    public String type;
    public String title;
}
