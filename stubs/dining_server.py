#!/usr/bin/env python3
"""Stand-in for the dining server that the ordering terminal talks to (the real one can't be had).

Written from the app's callers only: HTTP under /dining/..., the WebSocket /dining/socketServlet
that pushes table status changes, and the UDP multicast reply to VOSOFT:getServerAddress on port
8080. It keeps staff, dishes, rooms, tables and orders in memory, seeded from seed.json beside it.

    python3 stubs/dining_server.py --port 8080 --group 239.255.0.7
"""
import argparse
import base64
import hashlib
import json
import os
import socket
import struct
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
DISCOVERY_PORT = 8080


class Dining:
    """The server's state: tables with their status, and each table's order."""

    def __init__(self, seed):
        self.lock = threading.Lock()
        self.staff = seed["staff"]
        self.types = seed["commodityTypes"]
        type_names = {t["id"]: t["name"] for t in self.types}
        self.dishes = {c["id"]: dict(c, typeName=type_names[c["typeId"]]) for c in seed["commodities"]}
        self.rooms = seed["rooms"]
        self.tables = {t["id"]: dict(t, placeId=r["id"]) for r in self.rooms for t in r["diningTables"]}
        self.orders = {}  # table id -> {dish id: {"num", "status", "remark"}}
        self.clients = []  # open WebSocket connections
        self.hurried = []  # (table id, dish id or None for the whole table)

    def login(self, p):
        for s in self.staff:
            if s["loginName"] == p.get("loginName") and s["loginPwd"] == p.get("loginPwd"):
                return {"msg": "success", "loginStaffId": s["id"]}
        return {"msg": "用户名或密码错误"}

    def all_tables(self):
        return [dict(id=r["id"], name=r["name"],
                     diningTables=[self.tables[t["id"]] for t in r["diningTables"]]) for r in self.rooms]

    def set_status(self, table_id, status):
        self.tables[table_id]["status"] = status
        self.push({"businessType": "01", "tableId": table_id, "tableStatus": str(status)})

    def table(self, table_id, in_use):
        """The table, or an error text when it is unknown or not in the wanted state."""
        t = self.tables.get(table_id)
        if t is None:
            return None, "餐台不存在"
        if in_use and t["status"] == 0:
            return None, "餐台未开台"
        if not in_use and t["status"] != 0:
            return None, "餐台已在使用"
        return t, None

    def open_sale(self, p):
        t, err = self.table(p.get("diningTableId"), False)
        if err:
            return err
        if not p.get("customerNumber", "").isdigit() or int(p["customerNumber"]) <= 0:
            return "客人数不正确"
        if not any(s["id"] == p.get("staffInfoSelect") for s in self.staff):
            return "服务员不存在"
        self.orders[t["id"]] = {}
        self.set_status(t["id"], 1)
        return "success"

    def confirm_order(self, p):
        t, err = self.table(p.get("diningTableId"), True)
        if err:
            return err
        ids, nums = p.get("commondityId", "").split("#"), p.get("commondityNum", "").split("#")
        remarks = p.get("commondityRemark", "").split("#")
        if len(ids) != len(nums) or len(ids) != len(remarks) or not all(i in self.dishes for i in ids):
            return "菜品不正确"
        order = self.orders.setdefault(t["id"], {})
        for dish_id, num, remark in zip(ids, nums, remarks):
            item = order.setdefault(dish_id, {"num": 0.0, "status": "0", "remark": remark})
            item["num"] += float(num)
        return "success"

    def table_order(self, table_id):
        order = self.orders.get(table_id)
        if not order:
            return [{"error": "该餐台没有点菜"}]
        groups = {}
        for dish_id, item in order.items():
            d = self.dishes[dish_id]
            groups.setdefault(d["typeName"], []).append(
                {"id": dish_id, "name": d["name"], "price": d["price"], "status": item["status"], "num": item["num"],
                 "remark": item["remark"]})
        return [{"name": n, "comms": c} for n, c in groups.items()]

    def ordered(self, p):
        """The ordered item that a dish call names, or an error text."""
        item = self.orders.get(p.get("diningTableId"), {}).get(p.get("commId"))
        return (item, None) if item else (None, "没有点这道菜")

    def sale_detail(self, p):
        method = p.get("method")
        if method == "zzcc":
            t, err = self.table(p.get("diningTableId"), True)
            if err or not self.orders.get(t["id"]):
                return err or "该餐台没有点菜"
            self.hurried.append((t["id"], None))
            return "success"
        item, err = self.ordered(p)
        if err:
            return err
        if method == "returnComm":
            item["num"] -= 1
            if item["num"] <= 0:
                del self.orders[p["diningTableId"]][p["commId"]]
            return "success"
        if method == "cpcc":
            if item["status"] == "1":
                return "该菜已上"
            self.hurried.append((p["diningTableId"], p["commId"]))
            return "success"
        return "未知操作"

    def served(self, p):
        item, err = self.ordered(p)
        if err:
            return err
        item["status"] = p.get("servered", "1")
        return "success"

    def cancel_sale(self, p):
        t, err = self.table(p.get("diningTableId"), True)
        if err or not p.get("cancelSaleReason"):
            return err or "请选择退单原因"
        self.orders.pop(t["id"], None)
        self.set_status(t["id"], 0)
        return "success"

    def move_table(self, p):
        merge = p.get("method") == "mergeTable"
        old, err = self.table(p.get("oldTableId"), True)
        new, err2 = (None, "餐台相同") if p.get("oldTableId") == p.get("newTableId") else \
            self.table(p.get("newTableId"), merge)
        if err or err2:
            return err or err2
        target = self.orders.setdefault(new["id"], {})
        for dish_id, item in self.orders.pop(old["id"], {}).items():
            if dish_id in target:
                target[dish_id]["num"] += item["num"]
            else:
                target[dish_id] = item
        self.set_status(old["id"], 0)
        if not merge:
            self.set_status(new["id"], 1)
        return "success"

    def push(self, message):
        frame = ws_frame(json.dumps(message, ensure_ascii=False).encode("utf-8"))
        for c in list(self.clients):
            try:
                c.sendall(frame)
            except OSError:
                self.clients.remove(c)


def ws_frame(payload, opcode=1):
    head = bytes([0x80 | opcode])
    if len(payload) < 126:
        head += bytes([len(payload)])
    elif len(payload) < 65536:
        head += bytes([126]) + struct.pack(">H", len(payload))
    else:
        head += bytes([127]) + struct.pack(">Q", len(payload))
    return head + payload


def read_exact(f, n):
    data = f.read(n)
    if len(data) < n:
        raise EOFError
    return data


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    dining = None

    def log_message(self, fmt, *args):
        pass

    def reply(self, obj):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        d = self.dining
        if url.path == "/dining/socketServlet" and self.headers.get("Upgrade", "").lower() == "websocket":
            return self.websocket()
        with d.lock:
            if url.path == "/dining/getJSONDataByAjax" and q.get("method") == "getAllCommodityType":
                return self.reply(d.types)
            if url.path == "/dining/getJSONDataByAjax" and q.get("method") == "getAllCommodity":
                return self.reply(list(d.dishes.values()))
            if url.path == "/dining/getJSONDataByAjax" and q.get("method") == "getAllDiningTable":
                return self.reply(d.all_tables())
            if url.path == "/dining/tableOrder":
                return self.reply(d.table_order(q.get("diningTableId")))
        self.send_error(404)

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        p = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        path, d = urlparse(self.path).path, self.dining
        with d.lock:
            if path == "/dining/loginServlet":
                return self.reply(d.login(p))
            if path == "/dining/getJSONDataByAjax" and p.get("method") == "editHaveServered":
                return self.reply({"success": d.served(p)})
            actions = {"/dining/openSale": d.open_sale, "/dining/confirmOrder": d.confirm_order,
                       "/dining/diningSaleDetail": d.sale_detail, "/dining/cancelSale": d.cancel_sale,
                       "/dining/diningTable": d.move_table}
            if path in actions:
                return self.reply({"rtnMsg": actions[path](p)})
        self.send_error(404)

    def websocket(self):
        key = self.headers["Sec-WebSocket-Key"]
        accept = base64.b64encode(hashlib.sha1((key + WS_GUID).encode()).digest()).decode()
        conn = self.connection
        with self.dining.lock:  # registered before the client can see the handshake, so no push is missed
            self.send_response(101, "Switching Protocols")
            self.send_header("Upgrade", "websocket")
            self.send_header("Connection", "Upgrade")
            self.send_header("Sec-WebSocket-Accept", accept)
            self.end_headers()
            self.wfile.flush()
            self.dining.clients.append(conn)
        try:
            while True:  # read client frames until it closes; answer pings
                b1, b2 = read_exact(self.rfile, 2)
                n = b2 & 0x7F
                if n == 126:
                    n = struct.unpack(">H", read_exact(self.rfile, 2))[0]
                elif n == 127:
                    n = struct.unpack(">Q", read_exact(self.rfile, 8))[0]
                mask = read_exact(self.rfile, 4) if b2 & 0x80 else b"\0\0\0\0"
                data = bytes(c ^ mask[i % 4] for i, c in enumerate(read_exact(self.rfile, n)))
                if b1 & 0x0F == 8:
                    with self.dining.lock:
                        conn.sendall(ws_frame(data[:2], 8))
                    break
                if b1 & 0x0F == 9:
                    with self.dining.lock:
                        conn.sendall(ws_frame(data, 10))
        except (EOFError, OSError):
            pass
        finally:
            with self.dining.lock:
                if conn in self.dining.clients:
                    self.dining.clients.remove(conn)
        self.close_connection = True


def answer_discovery(group, http_port):
    """Joins the group on the loopback interface and answers address queries to the sender."""
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM, socket.IPPROTO_UDP)
    sock.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    sock.bind((group, DISCOVERY_PORT))
    sock.setsockopt(socket.IPPROTO_IP, socket.IP_ADD_MEMBERSHIP,
                    socket.inet_aton(group) + socket.inet_aton("127.0.0.1"))
    while True:
        data, sender = sock.recvfrom(1024)
        if data == b"VOSOFT:getServerAddress":
            sock.sendto(("VOSOFT:IP=127.0.0.1,PORT=%d" % http_port).encode(), sender)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080, help="HTTP and WebSocket port on 127.0.0.1")
    parser.add_argument("--group", default="239.255.0.7", help="multicast group for the address query")
    parser.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = parser.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        Handler.dining = Dining(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    threading.Thread(target=answer_discovery, args=(args.group, server.server_port), daemon=True).start()
    print("dining server on 127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
