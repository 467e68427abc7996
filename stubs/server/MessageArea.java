package server;

class MessageArea {
	static void register(StandInServer s) {
	}
}
