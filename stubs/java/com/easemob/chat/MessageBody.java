// Stand-in for the EaseMob (HuanXin) chat SDK (not available here): what a message carries.
package com.easemob.chat;

public abstract class MessageBody {
}
