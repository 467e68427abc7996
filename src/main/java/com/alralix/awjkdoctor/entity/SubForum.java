package com.alralix.awjkdoctor.entity;

/** A sub-forum: id, name and picture, like a menu entry. */
public class SubForum extends BaseMenu {
}
