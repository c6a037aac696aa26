-- The chat server of the stand-in: Debian's prosody on localhost:5222, plain (no TLS).
-- backend.Prosody writes this into its work directory with @WORK@, @PLUGINS@ and @BACKEND@ filled in.
run_as_root = true
pidfile = "@WORK@/prosody.pid"
certificates = "@WORK@"
data_path = "@WORK@"
plugin_paths = { "@PLUGINS@" }
log = { info = "@WORK@/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = { "roster", "saslauth", "disco", "lastactivity", "ping", "oku_chat" }
storage = "memory"
-- Accounts are the backend's users, with the password the backend derives from the secret it issued.
authentication = "backend"
allow_unencrypted_plain_auth = true
c2s_require_encryption = false
-- clients that do not answer the stream close at shutdown hold prosody up for at most 2 s (default 6)
c2s_close_timeout = 1
backend_url = "@BACKEND@"

VirtualHost "localhost"
