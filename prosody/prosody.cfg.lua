-- The local XMPP server for the messenger: host localhost on 127.0.0.1:5222, rooms on
-- conference.localhost, in-band registration, PLAIN login without TLS. Start it with
--   prosody --config prosody/prosody.cfg.lua
-- (the data directory below must exist).
run_as_root = true
daemonize = false
pidfile = "/tmp/messenger-prosody/prosody.pid"
data_path = "/tmp/messenger-prosody"
certificates = "/tmp/messenger-prosody"
log = { info = "/tmp/messenger-prosody/prosody.log"; error = "*console" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping"; "posix" }
modules_disabled = { "s2s"; "tls" }

authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
registration_whitelist = { "127.0.0.1" }
min_seconds_between_registrations = 0

VirtualHost "localhost"

Component "conference.localhost" "muc"
	muc_room_locking = false
	muc_room_default_public = true
