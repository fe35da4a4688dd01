#!/usr/bin/env python3
"""Stand-in for the exam portal and the hosts the program calls (login, test_list, exam_level_products,
test_json, userassigned_tests, mobile_feedback_pte, generate_ttaken, ProcessGeneratePTE, the pte_recordings
upload, the media files and the connectivity check on www.google.com).

The program reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so every request
arrives with its absolute address and no address in the program changes. Its https addresses (-Dhttps.proxyHost,
-Dhttps.proxyPort) come as tunnels, which end here in TLS with a certificate for HTTPS_HOSTS that the stand-in
makes in its state folder, beside truststore.jks, the trust store the program is started with
(-Djavax.net.ssl.trustStore). It works from data.json and tests/, and keeps what it is sent (test takings, XML,
zips, feedback) under the state folder.

    python3 server.py [--port N] [--state DIR]
"""
import argparse
import datetime
import email.parser
import json
import os
import ssl
import subprocess
import urllib.parse
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json")))
STATE_DIR = None
HTTPS_HOSTS = ("examsite.example", "portal.example")
TLS = None


def tls_context():
    """The TLS side of the https hosts, with a certificate made once per state folder and trusted in truststore.jks."""
    cert, key, store = (os.path.join(STATE_DIR, name) for name in ("portal.pem", "portal.key", "truststore.jks"))
    if not os.path.exists(store):
        names = ",".join("DNS:" + host for host in HTTPS_HOSTS)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-subj",
                        "/CN=portal.example", "-addext", "subjectAltName=" + names, "-keyout", key, "-out", cert],
                       check=True, capture_output=True)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "portal", "-file", cert, "-keystore", store,
                        "-storetype", "JKS", "-storepass", "changeit"], check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context


def load_state():
    path = os.path.join(STATE_DIR, "state.json")
    if os.path.exists(path):
        return json.load(open(path))
    return {"next_ttaken": 1, "takings": {}}


def save_state(state):
    with open(os.path.join(STATE_DIR, "state.json"), "w") as f:
        json.dump(state, f, indent=1)


def test_num_ques(test_id):
    test = json.load(open(os.path.join(HERE, "tests", test_id + ".json")))
    return sum(len(s["question_array"]) for s in test["sections"])


def submitted(state, user_id, test_id):
    """The test_taken_id of the user's submitted taking of the test, or None."""
    for ttaken, taking in state["takings"].items():
        if taking["user_id"] == user_id and taking["test_id"] == test_id and taking.get("xml"):
            return ttaken
    return None


def analyse_link(ttaken):
    return DATA["analyse_link"] + ttaken


def login(form, state):
    user = DATA["users"].get(form.get("user_name", ""))
    if not user or user["password"] != form.get("password"):
        return {"success": 0, "message": "Invalid username or password"}
    reply = {"success": 1, "user_id": user["user_id"], "name": user["name"], "profile_pic": user["profile_pic"]}
    for key in ("type", "domain"):
        if key in user:
            reply[key] = user[key]
    return reply


def test_list(form, state):
    user_id = form.get("user_id", "")
    tests = []
    for test in DATA["tests"].get(form.get("sub_cat_id", ""), []):
        ttaken = submitted(state, user_id, test["id"])
        tests.append({"id": test["id"], "name": test["name"], "num_ques": str(test_num_ques(test["id"])),
                      "unlocked": 0 if test["id"] in DATA["locked"].get(user_id, []) else 1,
                      "test_taken_id": ttaken or "0", "analyse_link": analyse_link(ttaken) if ttaken else ""})
    return {"success": 1, "packLink": DATA["pack_link"], "test_list": tests}


def exam_level_products(form, state):
    user_id = form.get("user_id", "")
    return {"success": 1, "product_list": [
        {"id": p["id"], "name": p["name"], "total_tests": str(len(p["tests"])),
         "total_attempted": str(sum(1 for t in p["tests"] if submitted(state, user_id, t)))}
        for p in DATA["products"]]}


def test_json(form, state):
    path = os.path.join(HERE, "tests", os.path.basename(form.get("test_id", "")) + ".json")
    if not os.path.exists(path):
        return {"success": 0, "message": "No such test"}
    return json.load(open(path))


def userassigned_tests(form, state):
    user_id = form.get("user_id", "")
    today = datetime.date.today().isoformat()
    details = []
    for a in DATA["assignments"].get(user_id, []):
        ttaken = submitted(state, user_id, a["id"])
        attempted = 1 if ttaken else 2 if a["due_date"] < today else 3 if a["start_date"] > today else 0
        details.append(dict(a, num_ques=str(test_num_ques(a["id"])), attempted=attempted,
                            pte_test_taken_link=analyse_link(ttaken) if ttaken else ""))
    if not details:
        return {"success": 0, "message": "No tests have been assigned to you yet"}
    return {"success": 1, "details": details}


def feedback(form, state):
    if not form.get("rating") or not form.get("comment", "").strip():
        return {"success": 0, "message": "Please give a rating and a comment"}
    with open(os.path.join(STATE_DIR, "feedback.jsonl"), "a") as f:
        f.write(json.dumps({k: form.get(k) for k in ("user_id", "rating", "comment")}) + "\n")
    return {"success": 1, "message": "Thank you for your feedback"}


def generate_ttaken(form, state):
    if not form.get("user_id") or not form.get("test_id"):
        return {"success": 0, "message": "user_id and test_id are needed"}
    ttaken = str(state["next_ttaken"])
    state["next_ttaken"] += 1
    state["takings"][ttaken] = {"user_id": form["user_id"], "test_id": form["test_id"]}
    save_state(state)
    return {"success": 1, "test_taken_id": ttaken}


def taking_of(form, state):
    taking = state["takings"].get(form.get("test_taken_id", ""))
    if not taking or taking["user_id"] != form.get("user_id") or taking["test_id"] != form.get("test_id"):
        return None
    return taking


def process_generate_pte(form, state):
    taking = taking_of(form, state)
    if taking is None:
        return {"success": 0, "message": "Unknown test taking"}
    try:
        answers = ET.fromstring(form.get("xml", "").encode())
    except ET.ParseError as e:
        return {"success": 0, "message": "Invalid XML: %s" % e}
    path = os.path.join(STATE_DIR, "submissions", form["test_taken_id"] + ".xml")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(form["xml"])
    taking["xml"] = path
    taking["answers"] = len(answers.findall("question"))
    save_state(state)
    return {"success": 1, "message": "Answers saved"}


def pte_recordings(form, state):
    taking = taking_of(form, state)
    if taking is None or "file" not in form:
        return {"success": 0, "message": "Unknown test taking or no file"}
    path = os.path.join(STATE_DIR, "submissions", form["test_taken_id"] + ".zip")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(form["file"])
    taking["zip"] = path
    save_state(state)
    return {"success": 1, "message": "Recordings saved"}


SERVICES = {"login": login, "test_list": test_list, "exam_level_products": exam_level_products,
            "test_json": test_json, "userassigned_tests": userassigned_tests, "mobile_feedback_pte": feedback,
            "generate_ttaken": generate_ttaken, "ProcessGeneratePTE": process_generate_pte,
            "pte_recordings.php": pte_recordings}


def parse_form(headers, body):
    ctype = headers.get("Content-Type", "")
    if ctype.startswith("multipart/form-data"):
        message = email.parser.BytesParser().parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        form = {}
        for part in message.get_payload():
            value = part.get_payload(decode=True)
            form[part.get_param("name", header="content-disposition")] = \
                value if part.get_filename() else value.decode()
        return form
    return {k: v[0] for k, v in urllib.parse.parse_qs(body.decode(), keep_blank_values=True).items()}


class Handler(BaseHTTPRequestHandler):
    lock = __import__("threading").Lock()

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_CONNECT(self):
        """A tunnel to an https address: it ends here, and the requests that come through it are answered as the
        others are."""
        self.send_response(200)
        self.end_headers()
        with TLS.wrap_socket(self.connection, server_side=True) as tunnel:
            Handler(tunnel, self.client_address, self.server)
        self.close_connection = True

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        if url.hostname == "www.google.com":
            return self.send(200, b"<html>ok</html>", "text/html")
        parts = [p for p in urllib.parse.unquote(url.path).split("/") if p]
        if url.hostname == "media.example" and len(parts) >= 2 and ".." not in parts:
            path = os.path.join(HERE, "media", *parts[-2:])
            if os.path.isfile(path):
                ctype = "audio/mpeg" if path.endswith(".mp3") else "image/png"
                return self.send(200, open(path, "rb").read(), ctype)
        self.send(404, b"not found", "text/plain")

    def do_POST(self):
        url = urllib.parse.urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        service = SERVICES.get(url.path.rstrip("/").split("/")[-1])
        if service is None:
            return self.send(404, b"not found", "text/plain")
        with Handler.lock:
            reply = service(parse_form(self.headers, body), load_state())
        self.send(200, json.dumps(reply).encode(), "application/json")


def main():
    global STATE_DIR, TLS
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--state", default=os.path.join(HERE, "state"))
    args = parser.parse_args()
    STATE_DIR = args.state
    os.makedirs(STATE_DIR, exist_ok=True)
    TLS = tls_context()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("exam portal stand-in on 127.0.0.1:%d, state in %s" % (args.port, STATE_DIR), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
