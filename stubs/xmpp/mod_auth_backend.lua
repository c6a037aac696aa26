-- Part of the chat server stand-in: an account is a user of the backend stand-in, its password the one the
-- backend derives from the secret it issued at /v1/otp/validate; checked by POST /xmpp/auth.
local new_sasl = require "util.sasl".new;
local http = require "net.http";
local json = require "util.json";
local async = require "util.async";

local backend = module:get_option_string("backend_url");
local provider = {};

local function ask(username, password)
	local ok, response = pcall(async.wait_for, http.request(backend .. "/xmpp/auth", {
		method = "POST"; headers = { ["Content-Type"] = "application/json" };
		body = json.encode({ user = username; password = password or "" });
	}));
	return ok and response.code == 200 and (json.decode(response.body) or {}).status == "success";
end

function provider.test_password(username, password)
	if ask(username, password) then return true; end
	return nil, "Auth failed. Invalid username or password.";
end

function provider.user_exists(username)
	return true; -- the password check decides
end

function provider.set_password() return nil, "Passwords are set by the backend"; end
function provider.create_user() return nil, "Accounts are made by the backend"; end
function provider.users() return function() end; end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(_, username, password)
			return provider.test_password(username, password), true;
		end;
	});
end

module:provides("auth", provider);
