-- Part of the chat server stand-in: what the app expects beyond routing. For each chat message a
-- client sends with an id, the server receipt <received><id/><type>s2c</type><ts/></received> back to the
-- sender; messages and the clients' c2c/read receipts are reported to the backend's archive (POST /xmpp/archive).
local st = require "util.stanza";
local http = require "net.http";
local json = require "util.json";
local jid_bare = require "util.jid".bare;

local backend = module:get_option_string("backend_url");

local function report(data)
	http.request(backend .. "/xmpp/archive", {
		method = "POST"; headers = { ["Content-Type"] = "application/json" }; body = json.encode(data);
	}, function() end);
end

local function on_message(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or stanza.attr.type ~= "chat" then return; end
	local from, to = jid_bare(stanza.attr.from), jid_bare(stanza.attr.to);
	local receipt = stanza:get_child("received") or stanza:get_child("read");
	if receipt then
		report({ receipt = receipt.name == "read" and "read" or receipt:get_child_text("type");
			from = from; mid = receipt:get_child_text("id"); ts = receipt:get_child_text("ts") });
		return;
	end
	local x, id = stanza:get_child("x"), stanza.attr.id;
	if not x or not id then return; end
	local att = stanza:get_child("att");
	report({ from = from; to = to; message = { mid = id; subject = stanza:get_child_text("subject");
		body = stanza:get_child_text("body"); mime = x:get_child_text("mime"); ts = x:get_child_text("ts");
		i = att and att:get_child_text("i"); m = att and att:get_child_text("m") } });
	origin.send(st.message({ to = stanza.attr.from; from = module.host; type = "chat" })
		:tag("received"):text_tag("id", id):text_tag("type", "s2c"):text_tag("ts", string.format("%d", math.floor(require "util.time".now() * 1000))));
end

module:hook("pre-message/bare", on_message, 10);
module:hook("pre-message/full", on_message, 10);
