/*
 * Reuses the find-password screen and, in an instance initializer, sets only its layout, the page
 * path and the link that counts as success.
 */
package com.bralazo.mengwushe.user;

import com.bralazo.mengwushe.R;

/**
 * 注册界面: 登录页的注册按钮打开, 与找回密码页相同的处理, bralazo://registersuccess 关闭本页
 */
public class RegisterActivity extends FindPasswordActivity {
	{
		_layout=R.layout.activity_register;
		_page="phone/user/register";
		_success="bralazo://registersuccess";
	}
}
